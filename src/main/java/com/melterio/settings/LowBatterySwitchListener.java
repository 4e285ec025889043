/*
 * Saves the low-battery switch's new checked state on each click. The clicked view is the switch
 * itself, so the cast holds.
 */
package com.melterio.settings;

import android.view.View;
import android.widget.Switch;

class LowBatterySwitchListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    LowBatterySwitchListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Switch sw = (Switch) view;
        this.activity.settings.setLowBatteryEnabled(sw.isChecked());
    }
}
