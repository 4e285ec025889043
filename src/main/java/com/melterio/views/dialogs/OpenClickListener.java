/*
 * Right-button listener for OpenDialogFragment that calls the activity's onIntentSelected with a
 * null intent.
 */
package com.melterio.views.dialogs;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
    final OpenDialogFragment owner;

    OpenClickListener(OpenDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onIntentSelected(null);
    }
}
