/*
 * Cancel button of DeleteConfirmDialog2; it only dismisses the dialog, so the delete listener is
 * never called.
 */
package com.melterio.views;

import android.view.View;

class DeleteCancelClickListener implements View.OnClickListener {
    final DeleteConfirmDialog2 dialog;

    DeleteCancelClickListener(DeleteConfirmDialog2 deleteConfirmDialog) {
        this.dialog = deleteConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
