/*
 * Left-button listener for OptionsDialogFragment. It reports the clicked view's id to the
 * activity's OptionListener and then dismisses the given dialog.
 */
package com.melterio.views.dialogs;

import android.app.DialogFragment;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final OptionsDialogFragment owner;
    final DialogFragment dialog;

    NegativeClickListener(OptionsDialogFragment owner, DialogFragment dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onOptionSelected(view.getId());
        dialog.dismiss();
    }
}
