/*
 * Confirm listener for LeaveSharedItemDialog: it reports the dialog's selected paths, then
 * dismisses it.
 */
package com.melterio.views;

import android.view.View;

class LeaveConfirmListener implements View.OnClickListener {

    final LeaveSharedItemDialog dialog;

    LeaveConfirmListener(LeaveSharedItemDialog self) {
        this.dialog = self;
    }

    @Override
    public void onClick(View v) {
        String[] strings = new String[dialog.selectedPaths.size()];
        strings = dialog.selectedPaths.toArray(strings);
        // A LeaveListener set through setListener receives every path; without one, only the first
        // path goes to the host activity's onEditFailed.
        if (dialog.listener != null)
            dialog.listener.onItemsLeft(strings);
        else
            dialog.activity.onEditFailed(dialog.selectedPaths.get(0));
        dialog.dismiss();
    }
}
