/*
 * Answers a name conflict with a rename: it stores the apply-to-all choice in conflictInfo, sends
 * the rename request with the pending items, then dismisses the dialog.
 */
package com.melterio.views;

class ConfirmClickListener
        implements android.view.View.OnClickListener {
    final NameConflictDialog dialog;

    ConfirmClickListener(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(android.view.View v) {
        this.dialog.conflictInfo.applyToAll = this.dialog.applyToAll;
        this.dialog.fileOperationListener.requestRename(this.dialog.conflictResolver, this.dialog.conflictInfo, this.dialog.pendingItems);
        this.dialog.dismiss();
    }
}
