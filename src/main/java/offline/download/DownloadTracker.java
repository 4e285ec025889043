/*
 * UI side of a download, tied to one activity. setCancelCallback records this tracker in a static
 * map by file name and posts ShowDialogTask to the main thread 500 ms later, so short downloads
 * finish without a dialog. ProgressDialog looks the tracker up by name and attaches itself.
 * discard cancels the pending show, dismisses any shown dialog, removes the map entry and sets
 * canceled, so a dialog that attaches later dismisses itself. The activity and the dialog are held
 * weakly.
 */
package offline.download;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.platform.PlainActivity;
import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.StringUtils;

import com.melterio.offline.AvailableOfflineActivity;
import com.melterio.views.ActionToast;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.NoInternetDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import pt.ptempresas.android.dvirtual360.R;

public class DownloadTracker implements DownloadController.DownloadListener {
    public interface CancelCallback {
        void onCancel(String fileName);
    }

    /**
     * A static map shared by all trackers and keyed by file name; a later put for the same name
     * replaces the earlier tracker.
     */
    private static HashMap<String, DownloadTracker> instances = new HashMap<>();
    WeakReference<Activity> activityRef;
    WeakReference<ProgressDialog> dialogRef;
    private ServiceRegistry components;
    private CancelCallback cancelCallback;
    private Handler handler;
    private boolean canceled;

    boolean dialogShown;

    public DownloadTracker(Activity activity, ServiceRegistry services) {
        activityRef = new WeakReference<>(activity);
        canceled = false;
        dialogShown = false;
        components = services;
    }

    public static DownloadTracker getTracker(String fileName) {
        return instances.get(fileName);
    }

    private NoInternetDialog createDialogFragment() {
        NoInternetDialog dialog = new NoInternetDialog();
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.alert_dialog_with_header);
        dialog.setArguments(args);
        return dialog;
    }

    public void attachDialog(ProgressDialog dialog) {
        // A dialog arriving after discard or cancel is closed at once instead of being tracked.
        if (canceled) {
            dialog.dismiss();
            return;
        }
        dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void showProgress(Long progressUnits, Long totalUnits) {
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().updateProgress(progressUnits, totalUnits);
        }
    }

    @Override
    public void showError(String file, ApiException.ErrorCode code) {
        // discard runs first, so the progress dialog closes and a pending show is cancelled even
        // when the activity is gone.
        discard(file);
        if (activityRef.get() == null) {
            return;
        }
        ActionToast message;
        // A name longer than 251 characters takes precedence over the error code. For example, a
        // 300-character name with NOT_ENOUGH_STORAGE_SPACE still shows fileNameTooLong.
        if (StringUtils.getFileName(file).length() > 251) {
            message = new ActionToast(activityRef.get(), activityRef.get().getString(R.string.fileNameTooLong), Toast.LENGTH_LONG);
        } else if (code == ApiException.ErrorCode.NOT_ENOUGH_STORAGE_SPACE) {
            message = new ActionToast(activityRef.get(), activityRef.get().getString(R.string.notEnoughPhoneStorageMessage), Toast.LENGTH_LONG);
        } else {
            message = new ActionToast(activityRef.get(), code.toString(), Toast.LENGTH_LONG);
        }
        // The hosting activity must be a PlainActivity, or the cast throws.
        PlainActivity parent = (PlainActivity) activityRef.get();
        parent.showToast(message);
    }

    @Override
    public void setCancelCallback(String fileName, CancelCallback cb) {
        if (activityRef.get() == null) {
            return;
        }
        cancelCallback = cb;
        instances.put(fileName, this);
        handler = new Handler(Looper.getMainLooper());
        // The handler is created only here, so discard expects setCancelCallback to have been
        // called first.
        handler.postDelayed(new ShowDialogTask(this, fileName), 500);
    }

    @Override
    public boolean isAvailableOffline() {
        Activity activity = activityRef.get();
        return (activity instanceof AvailableOfflineActivity);
    }

    @Override
    public boolean canOpenFile(File downloadLocation) {
        if (activityRef.get() == null) {
            return false;
        }
        DownloadController.FileOpenHandler opener = components.get(DownloadController.FileOpenHandler.class);
        return opener.canOpen(activityRef.get(), downloadLocation);
    }

    @Override
    public boolean isActive(String file) {
        discard(file);
        // Returns true when the dialog was never shown or is still referenced. It returns false
        // only when it was shown and the reference was later cleared, for example by onStop via
        // clearDialog, so the file is then not opened.
        return !dialogShown || !(dialogRef == null || dialogRef.get() == null);
    }

    @Override
    public void showLoadingDialog() {
        NoInternetDialog dialog = createDialogFragment();
        dialog.show(activityRef.get().getFragmentManager(), NoInternetDialog.class.getName());
    }

    @Override
    public void openFile(File downloadLocation) {
        if (activityRef.get() == null) {
            return;
        }
        DownloadController.FileOpenHandler opener = components.get(DownloadController.FileOpenHandler.class);
        opener.open(activityRef.get(), downloadLocation);
    }

    @Override
    public void discard(String file) {
        handler.removeCallbacksAndMessages(null);
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }
        instances.remove(file);
        canceled = true;
    }

    public void clearDialog() {
        // Drops the reference without dismissing the dialog. After this, isActive reports false if
        // the dialog had been shown.
        dialogRef.clear();
    }

    public void cancel(String file) {
        // Discards the UI state, then passes the cancellation to the callback, which
        // ForwardingCallback hands to the transfer.
        discard(file);
        cancelCallback.onCancel(file);
    }

    @Override
    public void showOpenFailure(String fileName) {
        String extension;
        Activity ui = activityRef.get();
        if (ui != null) {
            extension = StringUtils.getFileExtension(fileName);
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(ui.getString(R.string.openInNoAppMessagePart1));
            // With an extension such as "pdf", the message reads part1, then " (pdf). ", then
            // part2; without one, the two parts are joined directly.
            if (extension != null && !(extension.isEmpty())) {
                messageBuilder.append(" (");
                messageBuilder.append(extension);
                messageBuilder.append("). ");
            }
            messageBuilder.append(ui.getString(R.string.openInNoAppMessagePart2));
            DialogFragment alertDialog = AlertDialogFragment.newInstance(null, messageBuilder.toString(), ui.getString(R.string.openInNoAppCloseDialog), null);
            alertDialog.show(activityRef.get().getFragmentManager(), alertDialog.getClass().getSimpleName());
        }
    }
}
