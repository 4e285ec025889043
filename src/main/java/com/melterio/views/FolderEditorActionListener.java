/*
 * Lets the keyboard's action key submit the new-folder name, but only when
 * NewFolderDialog.validateName accepts it.
 */
package com.melterio.views;

import android.view.KeyEvent;
import android.widget.TextView;

class FolderEditorActionListener implements TextView.OnEditorActionListener {
    final NewFolderDialog dialog;

    FolderEditorActionListener(NewFolderDialog newFolderDialog) {
        this.dialog = newFolderDialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only action id 6 is handled. Returning true on a rejected name consumes the action so
        // nothing else reacts, while false lets default handling run.
        if (actionId == 6) {
            if (this.dialog.validateName(v.getText().toString()) != NewFolderDialog.NameCheckResult.OK) {
                return true;
            }
            this.dialog.createFolder(this.dialog);
        }
        return false;
    }
}
