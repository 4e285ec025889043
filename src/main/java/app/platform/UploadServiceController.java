/*
 * Drives the file transfer service for uploads. Upload, resume and cancel requests go to the
 * service as intents, while foreground mode is switched by binding to it. Each foreground change
 * makes a new one-shot connection that binds through the application context, applies its mode
 * once connected and unbinds right after. Starting or resuming an upload always asks for
 * foreground afterward, and cancelling always asks to leave it.
 */
package app.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import app.transport.ViewController;

import com.melterio.fileTransfer.FileTransferService;

import pt.ptempresas.android.dvirtual360.R;

public class UploadServiceController implements ViewController
{

    private final Context context;

    public UploadServiceController(Context context) {
        this.context = context;
    }

    @Override
    public void startForeground() {
        new UploadServiceConnection().bindWithMode(context, UploadServiceConnection.START_FOREGROUND);
    }

    @Override
    public void cancelUpload(int id) {
        // A negative id (-1 when none is given) sends no cancel intent, but foreground is still
        // stopped. Upload ids start at 0.
        if (id >= 0)
            context.startService(FileTransferService.createCancelIntent(context, id));
        stopForeground();
    }

    @Override
    public void startUpload(String url, String folder) {
        // The intent is sent before foreground is requested; the bind that follows completes
        // later, when the service connects.
        context.startService(FileTransferService.createUploadIntent(context, url, folder));
        startForeground();
    }

    @Override
    public void stopForeground() {
        new UploadServiceConnection().bindWithMode(context, UploadServiceConnection.STOP_FOREGROUND);
    }

    @Override
    public void resumeUpload(int id) {
        context.startService(FileTransferService.createResumeIntent(context, id));
        startForeground();
    }

    public static class UploadServiceConnection implements ServiceConnection
    {
        public static final int START_FOREGROUND = 0;
        public static final int STOP_FOREGROUND = 1;

        Context context;
        private int mode;

        private Notification buildNotification() {
            // The upload progress notification shown under the same id, with its Cancel action,
            // stays as it is.
            if (Build.VERSION.SDK_INT >= 23)
                for (StatusBarNotification n : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
                    if (n.getId() == 232)
                        return n.getNotification();
            // A notification is built only when the API is below 23 or no notification with id 232
            // is active. API 26 and later need the channel id passed to the builder.
            Notification.Builder b = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new Notification.Builder(context, "melterio_yayayayaya") : new Notification.Builder(context);
            return b.setContentTitle(context.getText(R.string.uploading)).setSmallIcon(R.drawable.status_icon).build();
        }

        public void bindWithMode(Context context, int mode) {
            // Context and mode are stored before binding because onServiceConnected reads both; a
            // second call on the same instance replaces them.
            this.context = context;
            this.mode = mode;
            Intent intent = new Intent(context, FileTransferService.class);
            // Binding here and the unbind in onServiceConnected both go through the application
            // context, so the two calls pair up. BIND_AUTO_CREATE creates the service if it is not
            // running.
            context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Service s = ((FileTransferService.LocalBinder) service).getService();
            // Enter or leave foreground mode as requested
            if (mode == START_FOREGROUND)
                s.startForeground(232, buildNotification());
            else if (mode == STOP_FOREGROUND)
                s.stopForeground(true);
            // Unbinding at once makes each connection one-shot: it exists only to apply its mode.
            context.getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
