package com.melterio.settings;

import android.view.View;

/**
 * Opens the battery threshold dialog when the battery row is tapped. UpdateOnSwitchListener makes
 * this row unclickable while updates are off.
 */
class UpdateBatteryLayoutClickListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    UpdateBatteryLayoutClickListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showBatteryThresholdDialog();
    }
}
