/*
 * Receives the transfer callbacks for an item that was just added for offline use, and writes each
 * one into the offline store under the item's href. Each progress report sets DOWNLOADING with the
 * byte counts. Completion sets UPDATED with the last progress seen. Any error sets
 * FAILED_DOWNLOAD.
 */
package com.melterio.fileBrowser.itemInfo;

import app.session.ApiException.ErrorCode;
import app.session.ListenerRegistry.Callback;
import app.session.SharedItem;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;
import java.util.Date;

class DownloadCompleteListener implements Callback {
    final ItemActionHandler outer;
    final OfflineItemsManager storage;
    final SharedItem item;
    /**
     * Holds the first argument of the latest onProgress call. It stays 0 if completion arrives
     * before any progress report.
     */
    private long lastProgress;

    DownloadCompleteListener(ItemActionHandler this_, OfflineItemsManager storage3, SharedItem item2) {
        this.outer = this_;
        this.storage = storage3;
        this.item = item2;
    }

    @Override
    public void onUpdate(String str, Date date) {
        // The entry is looked up by the href the callback reports, but its state is written under
        // the listener's own item href.
        storage.getItem(str).sharedItem.lastModified = date;
        storage.updateState(item.href, OfflineItemState.UPDATED, lastProgress);
    }

    @Override
    public void onError(ErrorCode errorCode, String str) {
        storage.updateState(item.href, OfflineItemState.FAILED_DOWNLOAD, -1);
    }

    @Override
    public void onProgress(Long l, Long l2) {
        storage.updateProgress(item.href, l.longValue(), l2.longValue(), OfflineItemState.DOWNLOADING);
        lastProgress = l.longValue();
    }
}
