/*
 * Confirm listener for RemoveCollaboratorDialog: it dismisses the dialog and then passes the
 * collaborator, captured when the dialog built its view, to onCollaboratorUpdated on the dialog's
 * actions.
 */
package com.melterio.views;

import android.view.View;

import app.usecase.api.model.ShareItem;

class RemoveCollaboratorConfirmListener implements View.OnClickListener {

    final RemoveCollaboratorDialog dialog;
    final ShareItem collaborator;

    RemoveCollaboratorConfirmListener(RemoveCollaboratorDialog self, ShareItem collaborator) {
        dialog = self;
        this.collaborator = collaborator;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.actions.onCollaboratorUpdated(collaborator);
    }
}
