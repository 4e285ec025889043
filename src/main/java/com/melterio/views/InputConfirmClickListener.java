/*
 * Submits TextInputDialog by dismissing the fragment, reading the text field, and handing the text
 * plus the dialog's href to its PathCallback.
 */
package com.melterio.views;

import android.app.DialogFragment;
import android.view.View;

class InputConfirmClickListener implements View.OnClickListener {
    final TextInputDialog outer;
    final DialogFragment dialogFragment;

    InputConfirmClickListener(TextInputDialog outer, DialogFragment dialogFragment) {
        this.outer = outer;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialogFragment.dismiss();
        String input = outer.getInputField().getText().toString();
        outer.listener.onResult(input, outer.href);
    }
}
