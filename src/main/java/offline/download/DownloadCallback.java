/*
 * Receives transfer events for one file and routes them to the controller's weakly held listener.
 * FILE_NOT_FOUND removes and marks the item in offline storage. Other errors show a message unless
 * the download was cancelled, and on the offline screen they mark the item FAILED_UPDATE. Progress
 * is forwarded, and on completion the file opens only if the listener still reports it active.
 */
package offline.download;

import app.session.ApiException;
import app.session.ListenerRegistry;
import app.session.FolderState;
import app.transport.Registry;
import com.melterio.storage.OfflineItemsManager;

import java.io.File;
import java.util.Date;

class DownloadCallback implements ListenerRegistry.Callback {
    final DownloadController owner;
    final String fileName;
    final File file;

    DownloadCallback(DownloadController ref, String name, File dest) {
        owner = ref;
        fileName = name;
        file = dest;
    }

    @Override
    public void onError(ApiException.ErrorCode code, String message) {
        // Not-found is handled even when the listener is gone, since the offline cleanup needs no
        // UI.
        if (code == ApiException.ErrorCode.FILE_NOT_FOUND) {
            // The cast works because the initializer registers the OfflineItemsManager under
            // Registry as well.
            OfflineItemsManager items = (OfflineItemsManager) owner.components.get(Registry.class);
            items.remove(fileName);
            items.markRemoved(fileName);
            DownloadController.DownloadListener listener = owner.listenerRef.get();
            if (listener != null) {
                listener.discard(fileName);
            }
            return;
        }
        if (owner.listenerRef.get() == null) {
            return;
        }
        // A cancellation shows no message but still reaches the offline-state update below.
        if (code != ApiException.ErrorCode.DOWNLOAD_CANCELED) {
            owner.listenerRef.get().showError(fileName, code);
        }
        final DownloadController.DownloadListener listener = owner.listenerRef.get();
        if (listener.isAvailableOffline()) {
            final OfflineItemsManager items = owner.components.get(OfflineItemsManager.class);
            FolderState fs = owner.components.get(FolderState.class);
            // The third argument is the folder item's expiresAt for this file name.
            items.updateState(fileName, OfflineItemsManager.OfflineItem.OfflineItemState.FAILED_UPDATE, fs.findByName(fileName).expiresAt.longValue());
        }
    }

    @Override
    public void onProgress(Long progressUnits, Long totalUnits) {
        if (owner.listenerRef.get() == null) {
            return;
        }
        owner.listenerRef.get().showProgress(progressUnits, totalUnits);
    }

    @Override
    public void onUpdate(String done, Date expires) {
        if (owner.listenerRef.get() == null) {
            return;
        }
        // isActive also discards the tracker's dialog state, so the dialog closes whether or not
        // the file is opened.
        if (owner.listenerRef.get().isActive(fileName)) {
            owner.listenerRef.get().openFile(file);
        }
    }
}
