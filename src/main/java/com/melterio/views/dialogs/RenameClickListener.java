/*
 * Handles the keep-both choice in ConflictDialogFragment by queueing the stored action and
 * conflict info, then closing the dialog.
 */
package com.melterio.views.dialogs;

import android.view.View;

class RenameClickListener implements View.OnClickListener {
    final ConflictDialogFragment owner;

    RenameClickListener(ConflictDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Uses the versions manager, callback and info set on the dialog beforehand; unset values
        // cause a NullPointerException here.
        owner.versionsManager.queueAction(owner.callback, owner.fileInfo);
        owner.dismiss();
    }
}
