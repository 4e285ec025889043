/*
 * Confirm listener that dismisses ExitWithoutSaveDialog and then calls onSave on the collaboration
 * presenter the dialog stored in onAttach.
 */
package com.melterio.views;

import android.view.View;

class ExitConfirmListener implements View.OnClickListener {

    final ExitWithoutSaveDialog dialog;

    ExitConfirmListener(ExitWithoutSaveDialog self){
        dialog = self;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.collaboration.onSave();
    }
}
