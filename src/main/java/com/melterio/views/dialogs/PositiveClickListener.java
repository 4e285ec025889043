/*
 * Right-button listener for OptionsDialogFragment. It sends the clicked view's id to the
 * activity's OptionListener first, then dismisses the dialog.
 */
package com.melterio.views.dialogs;

import android.app.DialogFragment;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final OptionsDialogFragment owner;
    final DialogFragment dialog;

    PositiveClickListener(OptionsDialogFragment owner, DialogFragment dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onOptionSelected(view.getId());
        dialog.dismiss();
    }
}
