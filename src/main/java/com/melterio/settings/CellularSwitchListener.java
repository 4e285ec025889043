/*
 * Saves the cellular switch's state on each click. A Switch toggles itself before its click
 * listener runs, so isChecked already holds the new value.
 */
package com.melterio.settings;

import android.view.View;
import android.widget.Switch;

class CellularSwitchListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    CellularSwitchListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Switch sw = (Switch) view;

        this.activity.settings.setCellularNetworkEnabled(sw.isChecked());
    }
}
