/*
 * Applies a pick from the battery threshold dialog. The position indexes batteryPercentValues, so
 * position 2 saves 30 and shows "30%". The position must fall within that five-entry array.
 */
package com.melterio.settings;

import com.melterio.views.SortOptionsDialog;

class BatteryThresholdListener implements SortOptionsDialog.OptionListener {
    final OfflineAccessSettingsActivity activity;

    BatteryThresholdListener(OfflineAccessSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(final int position)
    {
        this.activity.settings.setLowBatteryThreshold(
                OfflineAccessSettingsActivity.batteryPercentValues[position].longValue());
        this.activity.lowBatteryText.setText(
                String.valueOf(OfflineAccessSettingsActivity.batteryPercentValues[position]) + "%");
    }
}
