/*
 * Submits the rename when the keyboard reports the done action; other action ids are ignored.
 */
package com.melterio.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * editor action listener for submitting rename on keyboard enter press
 */
class RenameEditorActionListener implements TextView.OnEditorActionListener {
    final RenameDialog dialog;

    RenameEditorActionListener(RenameDialog self) {
        dialog = self;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.submitRename(dialog);
        }
        // Returns false even after submitting, so the action is reported as not consumed.
        return false;
    }
}
