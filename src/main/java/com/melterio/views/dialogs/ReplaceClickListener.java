/*
 * Handles the replace choice in ConflictDialogFragment by running the stored action immediately,
 * then closing the dialog.
 */
package com.melterio.views.dialogs;

import android.view.View;

class ReplaceClickListener implements View.OnClickListener {
    final ConflictDialogFragment owner;

    ReplaceClickListener(ConflictDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.versionsManager.runAction(owner.callback, owner.fileInfo);
        owner.dismiss();
    }
}
