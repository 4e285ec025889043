package com.melterio.views;

class CloseClickListener
        implements android.view.View.OnClickListener {
    final NameConflictDialog dialog;

    CloseClickListener(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(android.view.View v) {
        // With several items the task is sent again from the conflicting one, which the server skips
        // before it goes on with the rest; a single item only closes the dialog.
        if (this.dialog.showMultipleActions) {
            this.dialog.conflictInfo.applyToAll = this.dialog.applyToAll;
            this.dialog.fileOperationListener.requestSkip(this.dialog.conflictResolver, this.dialog.conflictInfo, this.dialog.pendingItems);
        }
        this.dialog.dismiss();
    }
}
