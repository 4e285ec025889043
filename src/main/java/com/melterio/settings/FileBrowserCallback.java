package com.melterio.settings;

import app.session.SharedItem;

import com.melterio.fileBrowser.delete.DeleteActions;

/**
 * Target of the remove-all confirmation. Only confirm acts; cancel and item selection are ignored.
 */
class FileBrowserCallback implements DeleteActions {
    final OfflineAccessSettingsActivity activity;

    FileBrowserCallback(OfflineAccessSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void confirmDelete(String action, String... params) {
    }

    @Override
    public void restore(SharedItem... items) {
    }

    @Override
    public void delete(String action, String... params) {
        // The delayed progress dialog is queued first, so the removal can always cancel it.
        this.activity.showProgressDialog();
        this.activity.startRemovingOfflineFiles();
    }
}
