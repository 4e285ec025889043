/*
 * Shows the progress dialog that showProgressDialog prepared. It is posted with a 500 ms delay and
 * is removed unrun if removal finishes first.
 */
package com.melterio.settings;

import com.melterio.views.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
    final OfflineAccessSettingsActivity activity;

    ProgressDialogRunnable(OfflineAccessSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.progressDialog.show(this.activity.getFragmentManager(), ProgressDialog.class.getName());
    }
}
