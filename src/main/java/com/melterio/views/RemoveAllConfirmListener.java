/*
 * Confirm listener for RemoveAllCollaboratorsDialog: it dismisses the dialog first and then calls
 * onCancel on the dialog's collaboration presenter.
 */
package com.melterio.views;

import android.view.View;

class RemoveAllConfirmListener implements View.OnClickListener {

    final RemoveAllCollaboratorsDialog dialog;

    RemoveAllConfirmListener(RemoveAllCollaboratorsDialog self) {
        dialog = self;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.collaboration.onCancel();
    }
}
