/*
 * Confirms removing a single collaborator. createArguments stores the ShareItem under
 * "COLLABORATOR_PARAM" together with the header layout, title and button labels. onAttach takes
 * the host activity as the CollaboratorEditListener. onCreateView runs the base setup, reads the
 * collaborator back, names it in the message and wires the buttons.
 * RemoveCollaboratorConfirmListener then hands that collaborator to onCollaboratorUpdated on
 * actions.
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

import app.usecase.api.model.ShareItem;

import com.melterio.collaboration.CollaboratorEditFragment.CollaboratorEditListener;
import com.melterio.collaboration.sharing.CollaboratorViews;

import pt.ptempresas.android.dvirtual360.R;

public class RemoveCollaboratorDialog extends AlertDialogFragment {

    /**
     * The host activity as a CollaboratorEditListener; RemoveCollaboratorConfirmListener calls it.
     */
    CollaboratorEditListener actions;

    public RemoveCollaboratorDialog() {
    }

    public static Bundle createArguments(Context context, ShareItem collaborator) {
        Bundle args = new Bundle();
        args.putSerializable("COLLABORATOR_PARAM", collaborator);
        args.putInt("layoutId", R.layout.alert_dialog_with_header);
        args.putString("alertTitle", context.getString(R.string.confirmDeleteCollaboratorHeader));
        args.putString("leftButtonText", context.getString(R.string.alertDialogCancel));
        args.putString("rightButtonText", context.getString(R.string.confirmDeleteButton));
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement CollaboratorEditListener makes this cast throw
        // ClassCastException.
        actions = (CollaboratorEditListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        String title = getArguments().getString("alertTitle");
        ShareItem collaborator = (ShareItem) getArguments().getSerializable("COLLABORATOR_PARAM");
        // The message resource is a format string that takes the collaborator's name as built by
        // CollaboratorViews.
        String message = String.format(getString(R.string.confirmDeleteCollaboratorMsg), CollaboratorViews.getCollaboratorName(collaborator));
        TextView titleView = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView text = (TextView) contentView.findViewById(R.id.alertMessage);

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        text.setText(message);

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        // Overrides the confirmDeleteButton label the base set from the arguments.
        rightButton.setText(getString(R.string.confirmRemoveButton));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        // The collaborator read above is captured in the listener, which passes it on when the
        // user confirms.
        rightButton.setOnClickListener(new RemoveCollaboratorConfirmListener(this, collaborator));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new RemoveCollaboratorCancelListener(this));

        return contentView;
    }
}
