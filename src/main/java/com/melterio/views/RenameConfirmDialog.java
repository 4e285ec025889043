/*
 * Asks the user to confirm a rename whose message the caller prepares. onCreateView copies the
 * parent path, path, current name and new name out of the arguments into fields, and
 * ConfirmRenameClickListener later passes them to the RenameDialogHost. RenameCancelClickListener
 * only dismisses. setRenameListener must be called before the user confirms, since the confirm
 * listener reads renameListener directly.
 */
package com.melterio.views;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melterio.fileBrowser.rename.RenameDialogHost;

import pt.ptempresas.android.dvirtual360.R;

public class RenameConfirmDialog extends AlertDialogFragment {

    String resourcePath;
    String resourceName;
    String newResourceName;
    String parentPath;
    RenameDialogHost renameListener;

    public void setRenameListener(RenameDialogHost listener) {
        renameListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // All four values are read from the arguments each time the view is created, and each is
        // null when its key is absent.
        parentPath = getArguments().getString("RESOURCE_PARENT_PATH");
        resourcePath = getArguments().getString("RESOURCE_PATH");
        resourceName = getArguments().getString("RESOURCE_NAME");
        newResourceName = getArguments().getString("NEW_RESOURCE_NAME");
        // The message comes ready-made in RENAME_CONSENT_MESSAGE rather than from a format string,
        // so the caller decides its wording and HTML markup.
        String alertMessage = getArguments().getString("RENAME_CONSENT_MESSAGE");
        String alertTitle = getString(R.string.areYouSure);

        TextView title = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView message = (TextView) contentView.findViewById(R.id.alertMessage);

        title.setText(alertTitle);
        title.setVisibility(View.VISIBLE);

        message.setText(Html.fromHtml(alertMessage));

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.alertDialogRename));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ConfirmRenameClickListener(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new RenameCancelClickListener(this));

        return contentView;
    }
}
