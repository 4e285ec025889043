/*
 * Confirms removing every collaborator of an item. createArguments packs the item name, the header
 * layout, the title and the button labels. onAttach fetches the collaboration presenter from the
 * host activity. onCreateView runs the base setup, then sets the title and message and rewires
 * both buttons. The confirm button's RemoveAllConfirmListener calls onCancel on that presenter,
 * and the cancel button only dismisses.
 */
package com.melterio.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.collaboration.CollaborationListener;

import pt.ptempresas.android.dvirtual360.R;

public class RemoveAllCollaboratorsDialog extends AlertDialogFragment {

    /**
     * Set in onAttach and read by RemoveAllConfirmListener when the user confirms.
     */
    CollaborationListener collaboration;

    public RemoveAllCollaboratorsDialog() {
    }

    public static Bundle createArguments(Context context, String itemName) {
        Bundle args = new Bundle();
        args.putString("ITEM_NAME_PARAM", itemName);
        args.putInt("layoutId", R.layout.alert_dialog_with_header);
        args.putString("alertTitle", context.getString(R.string.confirmDeleteAllCollaboratorHeader));
        args.putString("leftButtonText", context.getString(R.string.alertDialogCancel));
        args.putString("rightButtonText", context.getString(R.string.confirmDeleteButton));
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a CollaborationActivity.
        collaboration = ((CollaborationActivity) activity).getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The title is the one createArguments stored, read back from the arguments.
        String title = getArguments().getString("alertTitle");
        String itemName = getArguments().getString("ITEM_NAME_PARAM");
        String message = String.format(getString(R.string.confirmDeleteAllCollaboratorMsg));
        TextView titleView = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView text = (TextView) contentView.findViewById(R.id.alertMessage);

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        text.setText(message);

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        // Overrides the label the base set from the rightButtonText argument with a different
        // resource.
        rightButton.setText(getString(R.string.confirmRemoveButton));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        // Replaces the dismiss-only listener the base class attached.
        rightButton.setOnClickListener(new RemoveAllConfirmListener(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new RemoveAllCancelListener(this));

        return contentView;
    }
}
