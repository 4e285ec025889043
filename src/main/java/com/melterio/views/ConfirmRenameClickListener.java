/*
 * Confirms a rename by dismissing RenameConfirmDialog and forwarding the path, current name,
 * parent path and new name it read from its arguments to its rename listener.
 */
package com.melterio.views;

import android.view.View;

class ConfirmRenameClickListener implements View.OnClickListener {
    final RenameConfirmDialog dialog;

    ConfirmRenameClickListener(RenameConfirmDialog renameConfirmDialog) {
        this.dialog = renameConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.dialog.renameListener.onRenameRequested(this.dialog.resourcePath, this.dialog.resourceName, this.dialog.parentPath, this.dialog.newResourceName);
    }
}
