/*
 * Opens the battery threshold picker when the low-battery label is tapped, the same action as
 * tapping the battery row.
 */
package com.melterio.settings;

import android.view.View;

class LowBatteryTextClickListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    LowBatteryTextClickListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showBatteryThresholdDialog();
    }
}
