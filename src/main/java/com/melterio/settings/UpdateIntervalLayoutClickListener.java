package com.melterio.settings;

import android.view.View;

/**
 * Opens the update interval dialog when the interval row is tapped. UpdateOnSwitchListener turns
 * off this row's clickability while updates are off.
 */
class UpdateIntervalLayoutClickListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    UpdateIntervalLayoutClickListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showUpdateIntervalDialog();
    }
}
