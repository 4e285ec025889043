/*
 * Cancel button of RenameConfirmDialog; it only dismisses, so the rename listener never hears of
 * the request.
 */
package com.melterio.views;

import android.view.View;

class RenameCancelClickListener implements View.OnClickListener {
    final RenameConfirmDialog dialog;

    RenameCancelClickListener(RenameConfirmDialog renameConfirmDialog) {
        this.dialog = renameConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
