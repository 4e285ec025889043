/*
 * Right button of NoInternetDialog; it closes the dialog and starts AvailableOfflineActivity from
 * the dialog's activity.
 */
package com.melterio.views;

import android.content.Intent;
import android.view.View;

import com.melterio.offline.AvailableOfflineActivity;

class OfflineFilesClickListener implements View.OnClickListener {
    final NoInternetDialog dialog;

    OfflineFilesClickListener(NoInternetDialog noInternetDialog) {
        this.dialog = noInternetDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        // Both calls go through getActivity(), so the fragment must still be attached when this
        // runs.
        Intent intent = new Intent(this.dialog.getActivity(), AvailableOfflineActivity.class);
        this.dialog.getActivity().startActivity(intent);
    }
}
