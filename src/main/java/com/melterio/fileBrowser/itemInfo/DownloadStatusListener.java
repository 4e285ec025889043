/*
 * Receives the transfer callbacks for an item that is already kept offline and is being fetched
 * again. Progress is recorded under the state chosen when the fetch started, and errors are sorted
 * three ways.
 */
package com.melterio.fileBrowser.itemInfo;

import app.session.ApiException.ErrorCode;
import app.session.ListenerRegistry.Callback;
import app.session.SharedItem;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;
import java.util.Date;

class DownloadStatusListener implements Callback {
    final ItemActionHandler outer;
    final OfflineItemsManager storage;
    final SharedItem item;
    private long lastProgress;
    /**
     * Either DOWNLOADING or UPDATING, as picked by makeAvailableOffline.
     */
    final OfflineItemState state;

    DownloadStatusListener(ItemActionHandler this_, OfflineItemsManager storage3, SharedItem item2, OfflineItemState state2) {
        this.outer = this_;
        this.storage = storage3;
        this.item = item2;
        this.state = state2;
    }

    @Override
    public void onUpdate(String str, Date date) {
        storage.getItem(str).sharedItem.lastModified = date;
        storage.updateState(item.href, OfflineItemState.UPDATED, lastProgress);
    }

    @Override
    public void onError(ErrorCode errorCode, String str) {
        // When the server file is missing, the offline entry is dropped and marked removed. Any
        // other error gives FAILED_DOWNLOAD for a first download and FAILED_UPDATE otherwise.
        if (errorCode == ErrorCode.FILE_NOT_FOUND) {
            storage.remove(item.href);
            storage.markRemoved(item.href);
        } else if (state == OfflineItemState.DOWNLOADING) {
            storage.updateState(item.href, OfflineItemState.FAILED_DOWNLOAD, -1);
        } else {
            storage.updateState(item.href, OfflineItemState.FAILED_UPDATE, -1);
        }
    }

    @Override
    public void onProgress(Long l, Long l2) {
        storage.updateProgress(item.href, l.longValue(), l2.longValue(), state);
        lastProgress = l.longValue();
    }
}
