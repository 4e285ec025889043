/*
 * Confirms a delete by closing DeleteConfirmDialog2 and passing its resource path and name array
 * to its delete listener.
 */
package com.melterio.views;

import android.view.View;

class ConfirmDeleteClickListener2 implements View.OnClickListener {
    final DeleteConfirmDialog2 dialog;

    ConfirmDeleteClickListener2(DeleteConfirmDialog2 deleteConfirmDialog) {
        this.dialog = deleteConfirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        // resourceNames is filled only for a multiple-item delete, so a single-item delete arrives
        // here as null and is sent as an empty array.
        if (this.dialog.resourceNames == null) {
            this.dialog.deleteListener.delete(this.dialog.resourcePath, new String[0]);
        } else {
            this.dialog.deleteListener.delete(this.dialog.resourcePath, this.dialog.resourceNames);
        }
    }
}
