package com.melterio.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.melterio.offline.OfflineFilesUpdater;

import app.transport.Listener;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Handles the update on/off switch. It saves the new state, then either calls the updater's
 * onContainerReady or cancels its alarm. It also dims and disables the interval and battery
 * controls while updates are off. The updater is fetched under the Listener key and cast to
 * OfflineFilesUpdater.
 */
class UpdateOnSwitchListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    UpdateOnSwitchListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Switches both value labels between the primary and disabled colors and sets clickability on
     * the four rows and labels that open the pickers. It also enables or disables the low-battery
     * switch. The activity.activity lookups reach the same instance, set in onCreate.
     */
    private void updateControlsEnabled(boolean enabled) {
        ((TextView) this.activity.activity.findViewById(R.id.fileUpdateIntervalText)).setTextColor(
                enabled ? this.activity.getResources().getColor(R.color.textPrimaryColor) :  this.activity.getResources().getColor(R.color.disabled));
        ((TextView)this.activity.activity.findViewById(R.id.lowBatteryTextPercentage)).setTextColor(
                enabled ? this.activity.getResources().getColor(R.color.textPrimaryColor) :  this.activity.getResources().getColor(R.color.disabled));
        this.activity.findViewById(R.id.lowBatteryText).setClickable(enabled);
        this.activity.findViewById(R.id.updateBatteryLayout).setClickable(enabled);
        this.activity.findViewById(R.id.updateIntervalTextView).setClickable(enabled);
        this.activity.findViewById(R.id.updateIntervalLayout).setClickable(enabled);
        (this.activity.findViewById(R.id.low_battery_switch)).setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        Switch sw = (Switch) view;
        // Saved before starting or cancelling updates. The Switch has already toggled, so
        // isChecked is the new state.
        this.activity.settings.setUpdateEnabled(sw.isChecked());

        OfflineFilesUpdater updater = (OfflineFilesUpdater) this.activity.getServiceLocator().get(Listener.class);
        // Switching on passes the service locator to onContainerReady, and switching off calls
        // cancelAlarm.
        if (sw.isChecked())
            updater.onContainerReady(this.activity.getServiceLocator());
        else {
            updater.cancelAlarm();
        }

        // Runs only on a click, and matches the controls to the switch's new state.
        updateControlsEnabled(sw.isChecked());
    }
}
