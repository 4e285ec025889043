/*
 * Answers a name conflict with an override: it copies the dialog's apply-to-all choice into
 * conflictInfo, sends the override request with the pending items, then dismisses the dialog.
 */
package com.melterio.views;

class AlternateClickListener
        implements android.view.View.OnClickListener {
    final NameConflictDialog dialog;

    AlternateClickListener(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(android.view.View v) {
        this.dialog.conflictInfo.applyToAll = this.dialog.applyToAll;
        this.dialog.fileOperationListener.requestOverride(this.dialog.conflictResolver, this.dialog.conflictInfo, this.dialog.pendingItems);
        this.dialog.dismiss();
    }
}
