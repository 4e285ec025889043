/*
 * Right-button listener for CreateDialogFragment that reports a selection to the attached
 * activity, passing a null intent.
 */
package com.melterio.views.dialogs;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final CreateDialogFragment owner;

    ForwardClickListener(CreateDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onIntentSelected(null);
    }
}
