/*
 * Mirrors download callbacks for one item into offline storage, keyed by the item's href. An error
 * marks it FAILED_DOWNLOAD, progress records the counts under DOWNLOADING, and an update stores
 * the new modification date and marks it UPDATED.
 */
package com.melterio.fileBrowser.itemInfo;

import app.session.ApiException;
import app.session.ListenerRegistry;
import app.session.SharedItem;

import com.melterio.storage.OfflineItemsManager;

import java.util.Date;

class DownloadListener implements ListenerRegistry.Callback {

    final SharedItem item;
    final OfflineItemsManager storage;
    final ItemActionDispatcher parent;
    /**
     * Holds the first progress value from the latest report; it stays 0 if no progress arrived
     * before onUpdate.
     */
    private long downloadedBytes;

    DownloadListener(ItemActionDispatcher parent, OfflineItemsManager storage, SharedItem item) {
        this.parent = parent;
        this.storage = storage;
        this.item = item;
    }

    @Override
    public void onError(ApiException.ErrorCode errorCode, String s) {
        storage.updateState(item.href, OfflineItemsManager.OfflineItem.OfflineItemState.FAILED_DOWNLOAD, -1L);
    }

    @Override
    public void onProgress(Long aLong, Long aLong2) {
        storage.updateProgress(item.href, aLong, aLong2, OfflineItemsManager.OfflineItem.OfflineItemState.DOWNLOADING);
        downloadedBytes = aLong;
    }

    @Override
    public void onUpdate(String s, Date date) {
        // The stored item is looked up by the key this callback receives, while the state below is
        // written under this listener's href.
        OfflineItemsManager.OfflineItem offlineItem = storage.getItem(s);
        offlineItem.sharedItem.lastModified = date;
        storage.updateState(item.href, OfflineItemsManager.OfflineItem.OfflineItemState.UPDATED, downloadedBytes);
    }
}
