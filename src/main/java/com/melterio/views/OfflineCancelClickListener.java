/*
 * Cancel button of NoInternetDialog; it closes the dialog and opens nothing else.
 */
package com.melterio.views;

import android.view.View;

class OfflineCancelClickListener implements View.OnClickListener {
    final NoInternetDialog dialog;

    OfflineCancelClickListener(NoInternetDialog noInternetDialog) {
        this.dialog = noInternetDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
