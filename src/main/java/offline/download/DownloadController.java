/*
 * Starts opening a remote file for a listener. startDownload decodes the URI into a name, resolves
 * it in file system 0 and checks that some app can open it. When offline, it opens an up-to-date
 * offline copy or shows the no-connection dialog. When online, it gives the listener a cancel
 * forwarder and starts the transfer through the ResultListener with a DownloadCallback, which
 * reads listenerRef and components back from this instance.
 */
package offline.download;

import android.content.Context;

import app.session.ApiException;
import app.session.ListenerRegistry;
import app.session.ServiceRegistry;
import app.session.StringUtils;
import storage.file.FileSystemManager;
import app.transport.Lifecycle;
import app.transport.ResultListener;
import com.melterio.storage.OfflineItemsManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadController {

    /**
     * Replaced on each startDownload, so callbacks from an earlier download report to the latest
     * listener; it is held weakly so the activity can be collected.
     */
    WeakReference<DownloadListener> listenerRef;
    final ServiceRegistry components;

    public DownloadController(ServiceRegistry services) {
        components = services;
    }

    private ListenerRegistry.Callback createCallback(String fileName, File dest) {
        ListenerRegistry.Callback callback = new DownloadCallback(this, fileName, dest);
        return callback;
    }

    private DownloadTracker.CancelCallback createForwarder(ResultListener target) {
        return new ForwardingCallback(this, target);
    }

    /**
     * owner must be non-null here, since listenerRef.get() is used without a check.
     */
    public void startDownload(String uri, DownloadListener owner, ResultListener target) {
        listenerRef = new WeakReference<>(owner);
        String fileName = StringUtils.urlDecode(uri);
        File dest = components.get(FileSystemManager.class).getFileSystem(0).resolveFile(fileName);
        // The openability check comes before the connectivity checks, so no transfer starts for a
        // file no app can handle.
        if (!listenerRef.get().canOpenFile(dest)) {
            listenerRef.get().showOpenFailure(fileName);
            return;
        }
        OfflineItemsManager items = components.get(OfflineItemsManager.class);
        Lifecycle app = components.get(Lifecycle.class);
        // isUpdated is keyed by the raw URI while the path uses the decoded name. For example,
        // "a%20b.pdf" is looked up as-is but resolved as "a b.pdf".
        if (!app.isConnected() && items.isUpdated(uri)) {
            listenerRef.get().openFile(dest);
        } else if (!app.isConnected() && !items.isUpdated(uri)) {
            listenerRef.get().showLoadingDialog();
        } else {
            listenerRef.get().setCancelCallback(fileName, createForwarder(target));
            // The transfer and the cancel forwarder use the decoded name, while the callback gets
            // the raw URI for its offline-registry lookups.
            target.start(fileName, createCallback(uri, dest));
        }
    }

    public interface DownloadListener {
        void showProgress(Long progressUnits, Long totalUnits);

        void showError(String file, ApiException.ErrorCode code);

        void setCancelCallback(String file, DownloadTracker.CancelCallback callback);

        boolean isAvailableOffline();

        boolean canOpenFile(File file);

        boolean isActive(String file);

        void showLoadingDialog();

        void openFile(File file);

        void discard(String file);

        void showOpenFailure(String file);
    }

    public interface FileOpenHandler {
        void open(Context context, File file);

        boolean canOpen(Context context, File file);
    }

}
