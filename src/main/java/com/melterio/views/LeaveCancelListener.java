/*
 * Cancel listener for LeaveSharedItemDialog: it only dismisses the dialog, so no paths are
 * reported.
 */
package com.melterio.views;

import android.view.View;

class LeaveCancelListener implements View.OnClickListener {

    final LeaveSharedItemDialog dialog;

    LeaveCancelListener(LeaveSharedItemDialog self) {
        this.dialog = self;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
