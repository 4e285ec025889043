/*
 * Cancel listener for RemoveCollaboratorDialog: it only dismisses the dialog, so actions is never
 * called.
 */
package com.melterio.views;

import android.view.View;

class RemoveCollaboratorCancelListener implements View.OnClickListener {

    final RemoveCollaboratorDialog dialog;

    RemoveCollaboratorCancelListener(RemoveCollaboratorDialog self) {
        dialog = self;
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
