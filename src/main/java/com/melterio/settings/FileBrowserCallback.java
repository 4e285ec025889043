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
    public void onCancel(String action, String... params) {
    }

    @Override
    public void onItemsSelected(SharedItem... items) {
    }

    @Override
    public void onConfirm(String action, String... params) {
        // Removal starts first, then the delayed progress dialog is queued.
        this.activity.startRemovingOfflineFiles();
        this.activity.showProgressDialog();
    }
}
