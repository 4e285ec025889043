/*
 * Closes the delete confirmation dialog without calling its DeleteActions target, so nothing is
 * deleted.
 */
package com.melterio.views;

import android.view.View;

class CancelDialogClickListener
        implements View.OnClickListener {
    final DeleteConfirmDialog dialog;

    CancelDialogClickListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
