package com.melterio.settings;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the storage total for any message on the UI thread where the activity created it.
 * RemoveOfflineFilesRunnable sends it an empty message after clearing.
 */
class UpdateHandler extends Handler {
    final OfflineAccessSettingsActivity activity;

    UpdateHandler(OfflineAccessSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        this.activity.updateStorageInfo();
    }
}
