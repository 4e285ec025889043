package com.melterio.views;

import android.view.View;

/**
 *  onClick listener for password dialog submit button press
 */
class PasswordSubmitListener implements View.OnClickListener {

    final PasswordDialog dialog;

    PasswordSubmitListener(PasswordDialog self) {
        dialog = self;
    }

    @Override
    public void onClick(View v) {
        // Passes the dialog itself, so submitPassword dismisses this same dialog.
        dialog.submitPassword(dialog);
    }
}
