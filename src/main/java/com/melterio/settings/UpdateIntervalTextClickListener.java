package com.melterio.settings;

import android.view.View;

/**
 * Opens the update interval dialog when the interval label is tapped. Its clickability follows the
 * update switch through UpdateOnSwitchListener.
 */
class UpdateIntervalTextClickListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    UpdateIntervalTextClickListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showUpdateIntervalDialog();
    }
}
