/*
 * Asks the user to confirm deleting one or several resources. onCreateView reads the path and
 * either one name or a name array from the fragment arguments, formats the message, and wires the
 * right button to ConfirmDeleteClickListener2 and the left one to DeleteCancelClickListener. Those
 * listeners read resourcePath, resourceNames and deleteListener straight from this object, so
 * setDeleteListener must be called before the user confirms.
 */
package com.melterio.views;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class DeleteConfirmDialog2 extends AlertDialogFragment {

    String resourcePath;
    com.melterio.fileBrowser.delete.DeleteActions deleteListener;
    private String resourceName;
    /**
     * Stays null unless the arguments carry RESOURCE_MULTIPLE; ConfirmDeleteClickListener2 sends
     * an empty array in that case.
     */
    String[] resourceNames;

    public void setDeleteListener(com.melterio.fileBrowser.delete.DeleteActions listener) {
        deleteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        resourcePath = getArguments().getString("RESOURCE_PATH");
        String alertMessage;
        // The presence of the RESOURCE_MULTIPLE key picks the mode; without it, RESOURCE_NAME is
        // formatted into the single-item message.
        if (!getArguments().containsKey("RESOURCE_MULTIPLE")) {
            resourceName = getArguments().getString("RESOURCE_NAME");
            String confirmMsg = getString(R.string.confirmDeleteMsg);
            alertMessage = String.format(confirmMsg, resourceName);
        } else {
            resourceNames = getArguments().getStringArray("RESOURCE_MULTIPLE");
            String confirmMsg = getString(R.string.confirmMultiDeleteMsg);
            // The count formatted into the message is one more than the array length; three names,
            // for example, give 4.
            int size = resourceNames.length + 1;
            alertMessage = String.format(confirmMsg, size);
        }

        String title = getString(R.string.confirmDeleteHeader);

        TextView titleView = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView message = (TextView) contentView.findViewById(R.id.alertMessage);

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        // The formatted text is parsed as HTML, so markup in the string resource or in the name is
        // rendered rather than shown literally.
        message.setText(Html.fromHtml(alertMessage));

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.confirmDeleteButton));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ConfirmDeleteClickListener2(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new DeleteCancelClickListener(this));

        return contentView;
    }
}
