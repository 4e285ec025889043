/*
 * Opens the remove-all confirmation dialog when the remove button is tapped, and nothing is
 * deleted until the user confirms.
 */
package com.melterio.settings;

import android.view.View;

class RemoveOfflineFilesClickListener implements View.OnClickListener {
    final OfflineAccessSettingsActivity activity;

    RemoveOfflineFilesClickListener(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showRemoveOfflineFilesDialog();
    }
}
