package com.melterio.views;

import android.view.View;

/**
 *  onClick listener for rename dialog submit button press
 */
class RenameSubmitListener implements View.OnClickListener {

    final RenameDialog dialog;

    RenameSubmitListener(RenameDialog self) {
        dialog = self;
    }

    @Override
    public void onClick(View v) {
        // Passes the dialog itself, so submitRename dismisses this same dialog.
        dialog.submitRename(dialog);
    }
}
