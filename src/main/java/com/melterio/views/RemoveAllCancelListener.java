/*
 * Cancel listener for RemoveAllCollaboratorsDialog: it only dismisses the dialog and leaves the
 * collaboration presenter untouched.
 */
package com.melterio.views;

import android.view.View;

class RemoveAllCancelListener implements View.OnClickListener {

    final RemoveAllCollaboratorsDialog dialog;

    RemoveAllCancelListener(RemoveAllCollaboratorsDialog self) {
        dialog = self;
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
