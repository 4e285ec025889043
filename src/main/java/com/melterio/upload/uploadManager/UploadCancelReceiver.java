/*
 * Handles the broadcasts sent by the notification's action buttons, acting on the boolean extra
 * that createActionIntent sets. Cancel-all cancels every upload, shows the canceled notification,
 * tells ViewController with -1 and zeroes addedCount. Retry resumes failed uploads and removes
 * both notifications.
 */
package com.melterio.upload.uploadManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.UploadManager;
import app.transport.ViewController;

class UploadCancelReceiver extends BroadcastReceiver {

    final private UploadNotificationManager manager;

    UploadCancelReceiver(UploadNotificationManager uploadNotificationManager) {
        manager = uploadNotificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UploadManager uploadManager = manager.serviceRegistry.get(UploadManager.class);
        // Cancel is checked first, so an intent carrying both extras only cancels; one with
        // neither does nothing.
        if (intent.getBooleanExtra(UploadNotificationManager.UPLOAD_CANCEL_ALL_ACTION, false)) {
            uploadManager.cancelAll();
            manager.showCanceledNotification();
            ViewController vc = manager.serviceRegistry.get(ViewController.class);
            vc.cancelUpload(-1);
            // addedCount feeds the completion message; the next in-progress update recomputes it
            // from activeIds.
            manager.addedCount = 0;
        } else if (intent.getBooleanExtra(UploadNotificationManager.UPLOAD_RETRY_FAILED_ACTION, false)) {
            uploadManager.resumeFailedUploads();
            // Both slots are cleared; the next progress update posts a fresh progress
            // notification.
            manager.notificationManager.cancel(UploadNotificationManager.FAILED_UPLOADS_NOTIFICATION_ID);
            manager.notificationManager.cancel(UploadNotificationManager.UPLOAD_PROGRESS_NOTIFICATION_ID);
        }
    }
}
