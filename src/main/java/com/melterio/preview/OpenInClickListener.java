/*
 * Starts a download of the file on the current preview page through DownloadController. Each start
 * uses a new tracker and a transfer-service connection built on the application context.
 */
package com.melterio.preview;

import android.view.View;

import offline.download.DownloadController;
import offline.download.DownloadTracker;
import offline.download.TransferServiceConnection;

class OpenInClickListener implements View.OnClickListener {
        final PreviewActivity activity;

        OpenInClickListener(PreviewActivity previewActivity) {
            this.activity = previewActivity;
        }

        @Override
        public void onClick(View view) {
            // If a tracker is already registered for this href, the tap does nothing, so repeated
            // taps don't start a second download.
            if (DownloadTracker.getTracker(activity.currentHref) != null) return;
            DownloadController controller = new DownloadController(activity.serviceLocator);
            DownloadTracker tracker = new DownloadTracker(activity, activity.serviceLocator);
            TransferServiceConnection connection = new TransferServiceConnection(activity.getApplicationContext());
            controller.startDownload(activity.currentHref, tracker, connection);
        }
    }
