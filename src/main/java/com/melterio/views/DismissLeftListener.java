/*
 * Left-button listener whose click only dismisses the fragment passed as the constructor's second
 * argument; the base dialog passes itself for both arguments.
 */
package com.melterio.views;

import android.app.DialogFragment;
import android.view.View;

class DismissLeftListener implements View.OnClickListener {

    final AlertDialogFragment dialog;
    final DialogFragment fragment;

    DismissLeftListener(AlertDialogFragment self, DialogFragment dialog) {
        this.dialog = self;
        this.fragment = dialog;
    }

    @Override
    public void onClick(View v){
        fragment.dismiss();

    }
}
