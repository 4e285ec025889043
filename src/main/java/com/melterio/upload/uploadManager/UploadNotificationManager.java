/*
 * Turns upload events from the Dispatcher callbacks into system notifications, using two slots: a
 * throttled ongoing progress notification with a Cancel action, and a result notification for
 * failure, completion or cancel, with a Retry action on failure. The constructor registers an
 * UploadCancelReceiver for the action broadcasts and, on API 26 and above, creates the
 * notification channel if it is missing. activeIds and addedCount record which uploads were seen
 * in progress, so the completion message can say how many files were added; a finished batch
 * resets them, and the receiver zeroes addedCount on cancel. Finished uploads and end-of-batch
 * messages are passed on as broadcasts.
 */
package com.melterio.upload.uploadManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.session.ServiceRegistry;
import app.session.StringUtils;
import app.session.UploadManager;
import app.transport.Dispatcher;
import app.transport.ViewController;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.ptempresas.android.dvirtual360.R;

public class UploadNotificationManager implements Dispatcher {

    /**
     * Slot for the ongoing progress notification; posting here also cancels the result slot.
     */
    static final int UPLOAD_PROGRESS_NOTIFICATION_ID = 232;
    /**
     * Slot shared by failure, completion and canceled notifications, so each one replaces the one
     * before.
     */
    static final int FAILED_UPLOADS_NOTIFICATION_ID = 233;
    /**
     * createActionIntent sends with this action and registerActionReceiver listens for it, so the
     * two must stay equal.
     */
    private static final String NOTIFICATION_ACTION = "notification_action";
    private static final String UPLOAD_ACTION = "multi_upload_action";
    private static final String UPLOAD_FINISHED_ACTION = "upload_finished_action";
    private static final String UPLOAD_FINISHED_ACTION_EXTRA = "upload_finished_href";
    /**
     * Used as boolean extra names on the action broadcast, not as intent actions;
     * UploadCancelReceiver checks them.
     */
    static final String UPLOAD_CANCEL_ALL_ACTION = "cancel_all_uploads";
    static final String UPLOAD_RETRY_FAILED_ACTION = "retry_all_downloads";
    private static final String UPLOAD_DONE_ACTION = "done_upload";
    /**
     * The channel is created only when no channel has this id, and Android keeps a channel's
     * settings once it exists, so changing only the settings below affects just new installs.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "melterio_yayayayaya";
    /**
     * Only an exact match, trailing colon included, triggers the end-of-batch broadcast.
     */
    private static final String MULTI_UPLOAD_END_BATCH = "multi_upload_end_batch:";
    /**
     * Progress posts closer together than this are dropped, not queued.
     */
    private static final long MIN_REFRESH_INTERVAL_MS = 1200L;
    /**
     * Changes only when a state map holds exactly one upload; otherwise the previous name is kept.
     */
    private String lastUploadName = "";
    private Context context;
    /**
     * Ids seen in progress by sumTotalBytes, removed on failure or onUploadRemoved; its size
     * becomes addedCount.
     */
    private HashSet<Integer> activeIds = new HashSet<>();
    /**
     * Starts at 0, so the first progress post always passes the throttle.
     */
    private long lastNotifyTime;
    /**
     * Package-private so UploadCancelReceiver can zero it on cancel.
     */
    int addedCount;
    NotificationManager notificationManager;
    ServiceRegistry serviceRegistry;

    public UploadNotificationManager(Context context, ServiceRegistry serviceRegistry) {
        this.context = context;
        this.serviceRegistry = serviceRegistry;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each construction registers another receiver for the action broadcasts.
        registerActionReceiver();
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // builder's channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel existChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if ((existChannel == null)) {
                // IMPORTANCE_LOW shows the notification without sound.
                NotificationChannel newChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Example Notification Channel", NotificationManager.IMPORTANCE_LOW);
                newChannel.enableVibration(false);
                newChannel.setLightColor(Color.BLUE);
                newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(newChannel);
            }
        }
    }

    /**
     * Common base for every notification here: title, body, status icon, a tap that opens
     * UploadsManagerActivity, and auto-cancel on tap. Callers then override icon, progress or
     * ongoing as needed.
     */
    private NotificationCompat.Builder buildBuilder(String title, String body) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.status_icon);
        builder.setContentText(body);
        builder.setContentIntent(createContentIntent());
        builder.setAutoCancel(true);
        return builder;
    }

    private PendingIntent createContentIntent() {
        Intent notificationIntent = new Intent(context, UploadsManagerActivity.class);
        // FLAG_ONE_SHOT lets this pending intent launch the activity only once.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Example: one upload gives notifUploading plus its file name; three in progress and two
     * failed give notifUploading, notifUploadingSomeFiles formatted with 3, then
     * notifFailedSomeFiles with 2. The failed count is added only when the in-progress count isn't
     * exactly one, including zero.
     */
    private String buildProgressText(ConcurrentHashMap<Integer, UploadManager.UploadState> inProgress, ConcurrentHashMap<Integer, UploadManager.UploadState> failed) {
        String body = context.getResources().getString(R.string.notifUploading);
        if (inProgress.size() == 1) {
            body += lastUpload(inProgress).fileName;
        } else {
            body += String.format(context.getResources().getString(R.string.notifUploadingSomeFiles), inProgress.size());
            if (failed.size() > 0) {
                body += String.format(context.getResources().getString(R.string.notifFailedSomeFiles), failed.size());
            }
        }
        return body;
    }

    private void updateLastUploadName(ConcurrentHashMap<Integer, UploadManager.UploadState> state) {
        if (state.size() != 1) {
            return;
        }

        // With one entry, lastUpload returns that entry.
        lastUploadName = lastUpload(state).fileName;
    }

    private PendingIntent createActionIntent(String action) {
        Intent actionIntent = new Intent(NOTIFICATION_ACTION);
        actionIntent.setPackage(context.getPackageName());
        // The action name itself is the extra key, set to true for the receiver to check.
        actionIntent.putExtra(action, true);
        // One request code per action, so the Cancel and Retry intents don't overwrite each other.
        return PendingIntent.getBroadcast(context, action.hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Several uploads give the generic title; one gives notifUploadingTo with the parent folder of
     * its destination path; none gives an empty string, which the completion branch then replaces.
     */
    private String buildTitle(ConcurrentHashMap<Integer, UploadManager.UploadState> state) {
        String title = "";
        if (state.size() > 1) {
            title = context.getResources().getString(R.string.notifUploadingFiles);
        } else if (state.size() == 1) {
            UploadManager.UploadState last = lastUpload(state);
            String parent = StringUtils.getParentFolderName(last.destinationPath);
            title = String.format(context.getResources().getString(R.string.notifUploadingTo), parent);
        }
        return title;
    }

    /**
     * Posted under the result slot, replacing any failure or completion message there.
     */
    void showCanceledNotification() {
        NotificationCompat.Builder builder = buildBuilder(context.getResources().getString(R.string.notifUploadCanceled), "");
        builder.setSmallIcon(R.drawable.status_icon);
        Notification notification = builder.build();
        notificationManager.notify(FAILED_UPLOADS_NOTIFICATION_ID, notification);
    }

    /**
     * Returns the entry the iteration reaches last, which in a ConcurrentHashMap follows hash
     * order rather than insertion, or null for an empty map; every caller here uses it only when
     * the map has exactly one entry.
     */
    private UploadManager.UploadState lastUpload(ConcurrentHashMap<Integer, UploadManager.UploadState> state) {
        UploadManager.UploadState last = null;
        for (Map.Entry<Integer, UploadManager.UploadState> item : state.entrySet()) {
            last = item.getValue();
        }
        return last;
    }

    /**
     * Summed in a long, so totals past 2 GiB don't overflow.
     */
    private long sumSent(ConcurrentHashMap<Integer, UploadManager.UploadState> state) {
        long sum = 0;
        for (Map.Entry<Integer, UploadManager.UploadState> item : state.entrySet()) {
            sum += item.getValue().bytesSent;
        }
        return sum;
    }

    /**
     * Besides summing, records every id in activeIds and sets addedCount to their number. Example:
     * uploads 5 and 7 now, then 7 and 9 in a later call, leave activeIds as {5, 7, 9} and
     * addedCount as 3.
     */
    private long sumTotalBytes(ConcurrentHashMap<Integer, UploadManager.UploadState> state) {
        long sum = 0;
        for (Map.Entry<Integer, UploadManager.UploadState> item : state.entrySet()) {
            sum += item.getValue().totalBytes;
            activeIds.add(item.getValue().id);
        }
        addedCount = activeIds.size();
        return sum;
    }

    /**
     * On API 33 and above, RECEIVER_NOT_EXPORTED takes broadcasts only from this app, which
     * together with setPackage in createActionIntent routes the action buttons here. Each call
     * registers a new receiver.
     */
    public void registerActionReceiver() {
        UploadCancelReceiver ucs = new UploadCancelReceiver(this);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(ucs, new IntentFilter(NOTIFICATION_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(ucs, new IntentFilter(NOTIFICATION_ACTION));
        }
    }

    @Override
    public void onUploadRemoved(int id) {
        // The int is boxed, so this removes the element rather than an index.
        activeIds.remove(id);
        // Once no tracked upload remains, the result notification is removed.
        if (activeIds.size() == 0) {
            notificationManager.cancel(FAILED_UPLOADS_NOTIFICATION_ID);
        }
    }

    @Override
    public void onUploadFinished(String href) {
        // Passed on as a broadcast with the href in UPLOAD_FINISHED_ACTION_EXTRA; no package is
        // set, so delivery isn't limited to this app.
        Intent intent = new Intent();
        intent.setAction(UPLOAD_FINISHED_ACTION);
        intent.putExtra(UPLOAD_FINISHED_ACTION_EXTRA, href);
        UploadNotificationManager.this.context.sendBroadcast(intent);
    }

    @Override
    public void onUploadMessage(String message) {
        // message must not be null; any other text is ignored.
        if (message.equals(MULTI_UPLOAD_END_BATCH)) {
            Intent intent = new Intent(UPLOAD_ACTION);
            intent.putExtra(UPLOAD_DONE_ACTION, true);
            UploadNotificationManager.this.context.sendBroadcast(intent);
        }
    }

    @Override
    public void onUploadsFailed(ConcurrentHashMap<Integer, UploadManager.UploadState> failed) {
        // With one failure this stores its name for the message below.
        updateLastUploadName(failed);
        for (Map.Entry<Integer, UploadManager.UploadState> item : failed.entrySet()) {
            // Failed ids leave activeIds, so they aren't counted as added files.
            activeIds.remove(item.getValue().id);
        }
        String message = context.getResources().getString(R.string.notifFailedToUpload);
        // Example: one failure shows its file name; three show "3" followed by notifFiles.
        String files = failed.size() == 1 ? lastUploadName : (failed.size() + context.getResources().getString(R.string.notifFiles));
        message = String.format(message, files);
        NotificationCompat.Builder builder = buildBuilder(context.getResources().getString(R.string.notifUploadFailed), message);
        builder.addAction(R.drawable.refresh, context.getResources().getString(R.string.notifUploadingRetry), createActionIntent(UPLOAD_RETRY_FAILED_ACTION));
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        Notification notification = builder.build();
        notificationManager.notify(FAILED_UPLOADS_NOTIFICATION_ID, notification);
        ViewController vc = serviceRegistry.get(ViewController.class);
        // Runs after the failure notification is posted.
        vc.startForeground();
    }

    @Override
    public void onUploadsProgress(ConcurrentHashMap<Integer, UploadManager.UploadState> inProgress, ConcurrentHashMap<Integer, UploadManager.UploadState> failed) {
        // Must run before building, as the completion branch reads lastUploadName.
        updateLastUploadName(inProgress);
        NotificationCompat.Builder builder = buildBuilder(buildTitle(inProgress), buildProgressText(inProgress, failed));
        if (inProgress.size() > 0) { // still uploading
            // In percent, since byte totals over 2 GiB don't fit the int arguments.
            long totalBytes = sumTotalBytes(inProgress);
            // Example: 1,500,000,000 of 3,000,000,000 bytes gives 150,000,000,000 / 3,000,000,000
            // = 50. A zero total gives 0, and the bar stays indeterminate until some byte is sent.
            builder.setProgress(100, totalBytes > 0 ? (int) (sumSent(inProgress) * 100 / totalBytes) : 0,  sumSent(inProgress) == 0);
            builder.addAction(R.drawable.cancel_notification, context.getString(android.R.string.cancel), createActionIntent(UPLOAD_CANCEL_ALL_ACTION));
            builder.setLargeIcon((Bitmap) null);
            builder.setSmallIcon(R.drawable.upload_notification_animation);
            builder.setColor(context.getResources().getColor(R.color.mainColor));
            builder.setOngoing(true);
        } else {// upload complete
            builder.setContentTitle(context.getResources().getString(R.string.notifUploadComplete));
            String body;
            if (addedCount == 1) {
                body = String.format(context.getResources().getString(R.string.notifSingleFileAdded), StringUtils.ellipsize(lastUploadName, 30, 10));
            } else {
                if (addedCount > 0) {
                    body = String.format(context.getResources().getString(R.string.notifMultipleFilesAdded), addedCount);
                } else {
                    body = context.getResources().getString(R.string.oneItem);
                }
                if (failed.size() > 0) {
                    body += String.format(context.getResources().getString(R.string.notifMultipleFilesFailed), failed.size());
                }
            }

            builder.setContentText(body);

            // Resets the tracking so the next batch counts from zero.
            addedCount = 0;
            activeIds.clear();
            builder.setAutoCancel(true);
            builder.setOngoing(false);
        }
        // A notification with actions is the in-progress one; its updates are throttled
        if (builder.mActions.size() > 0) {
            long now = System.currentTimeMillis();
            // An update within the interval is discarded, so the bar can lag by up to 1200 ms.
            if (now - lastNotifyTime > MIN_REFRESH_INTERVAL_MS) {
                // Clears a stale result notification while uploads are running.
                notificationManager.cancel(FAILED_UPLOADS_NOTIFICATION_ID);
                notificationManager.notify(UPLOAD_PROGRESS_NOTIFICATION_ID, builder.build());
                lastNotifyTime = now;
            }
        } else {
            // The completion message skips the throttle, so it is never dropped.
            Notification notification = builder.build();
            notificationManager.notify(FAILED_UPLOADS_NOTIFICATION_ID, notification);
        }
    }
}
