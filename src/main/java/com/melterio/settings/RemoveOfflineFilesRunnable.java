package com.melterio.settings;

/**
 * Clears all offline items on a worker thread, asks UpdateHandler to refresh the storage total,
 * then hides the progress dialog from the main thread.
 */
class RemoveOfflineFilesRunnable implements Runnable {
    final OfflineAccessSettingsActivity activity;

    RemoveOfflineFilesRunnable(OfflineAccessSettingsActivity activity)
    {
        this.activity = activity;
    }

    private void hideProgressDialog()
    {
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public void run()
            {
                // The dialog may not be showing yet if its 500 ms delay has not elapsed.
                if ((activity.progressDialog != null) && (activity.progressDialog.isVisible()))
                {
                    activity.progressDialog.dismiss();
                }
                // Clearing every pending callback also drops a progress-dialog show still waiting
                // in the queue.
                activity.mainHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void run()
    {
        this.activity.offlineStorage.clearAll();
        this.activity.updateHandler.sendEmptyMessage(0);

        hideProgressDialog();
    }
}
