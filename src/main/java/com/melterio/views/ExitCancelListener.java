/*
 * Cancel listener for ExitWithoutSaveDialog: it only dismisses the dialog and never calls the
 * collaboration presenter.
 */
package com.melterio.views;

import android.view.View;

class ExitCancelListener implements View.OnClickListener {

    final ExitWithoutSaveDialog dialog;

    ExitCancelListener(ExitWithoutSaveDialog self) {
        dialog = self;
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
