/*
 * Handles taps on the failed section's clear-all button by calling loadUploads on the presenter
 * the activity holds at the time of the tap.
 */
package com.melterio.upload.uploadManager;

import android.view.View;

class ClearAllClickListener implements View.OnClickListener {

    final ShowFailedUploadsRunnable runnable;

    ClearAllClickListener(ShowFailedUploadsRunnable showFailedUploadsRunnable) {
        runnable = showFailedUploadsRunnable;
    }

    @Override
    public void onClick(View v) {
        runnable.activity.presenter.loadUploads();
    }
}
