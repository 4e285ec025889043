/*
 * Handles the new-folder dialog's right button; NewFolderDialog.createFolder dismisses the dialog
 * and submits the typed name.
 */
package com.melterio.views;

import android.view.View;

class CreateFolderClickListener implements View.OnClickListener {
    final NewFolderDialog dialog;

    CreateFolderClickListener(NewFolderDialog newFolderDialog) {
        this.dialog = newFolderDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.createFolder(this.dialog);
    }
}
