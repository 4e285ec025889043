package com.melterio.settings;

import com.melterio.offline.OfflineFilesUpdater;
import com.melterio.views.SortOptionsDialog;

import app.transport.Listener;

/**
 * Saves the picked preset interval, shows its label and then asks the updater to reschedule. For
 * example, position 5 saves 120 and shows "2 hours". The updater is fetched under the Listener key
 * and cast to OfflineFilesUpdater.
 */
class UpdateIntervalListener implements SortOptionsDialog.OptionListener {
    final OfflineAccessSettingsActivity activity;

    UpdateIntervalListener(OfflineAccessSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(final int position)
    {
        // Saved before rescheduling, so the updater can see the new interval.
        this.activity.settings.setUpdateIntervalMinutes(
                OfflineAccessSettingsActivity.intervalValues[position].longValue());
        this.activity.updateIntervalText.setText(this.activity.formatIntervalAt(position));
        ((OfflineFilesUpdater)this.activity.getServiceLocator().get(Listener.class)).reschedule(
                this.activity.getServiceLocator());
    }
}
