/*
 * Confirms deletion by dismissing the dialog and then calling delete on the target, which
 * setTarget must have set before the click.
 */
package com.melterio.views;

import android.view.View;

class ConfirmDeleteClickListener
        implements View.OnClickListener {
    final DeleteConfirmDialog dialog;

    ConfirmDeleteClickListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        this.dialog.target.delete("", "");
    }
}
