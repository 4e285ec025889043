/*
 * Turns the transfer events for one offline item into store updates keyed by that item's href.
 * Progress events save the byte counts and remember the last one. The update event then records
 * that count with the UPDATED state. Errors either drop the item or mark it as failed.
 */
package com.melterio.offline;

import app.session.ApiException;
import app.session.ListenerRegistry;

import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;

import java.util.Date;

class OfflineDownloadCallback implements ListenerRegistry.Callback {
	final OfflineFilesUpdater updater;
	final OfflineItemsManager storage;
	final OfflineItemsManager.OfflineItem item;
	/**
	 * The state the item was in when the transfer began. onError uses it to choose which failed
	 * state to record.
	 */
	final OfflineItemState state;

	private long lastProgress;

	OfflineDownloadCallback(OfflineFilesUpdater u, OfflineItemsManager s, OfflineItemsManager.OfflineItem i, OfflineItemState st) {
		this.updater = u;
		this.storage = s;
		this.item = i;
		this.state = st;
	}

	@Override
	public void onError(ApiException.ErrorCode e, String msg) {
		// A missing remote file removes the item and marks it removed. Any other error records -1
		// as progress, with FAILED_DOWNLOAD for a first download and FAILED_UPDATE otherwise.
		if (e == ApiException.ErrorCode.FILE_NOT_FOUND) {
			storage.remove(item.sharedItem.href);
			storage.markRemoved(item.sharedItem.href);
		} else
			storage.updateState(item.sharedItem.href, state == OfflineItemState.DOWNLOADING ? OfflineItemState.FAILED_DOWNLOAD : OfflineItemState.FAILED_UPDATE, -1L);
	}

	@Override
	public void onProgress(Long progress, Long total) {
		storage.updateProgress(item.sharedItem.href, progress, total, state);
		lastProgress = progress;
	}

	@Override
	public void onUpdate(String href, Date modified) {
		// The date goes on the shared item for the href in the event, which need not be this
		// item's href.
		storage.getSharedItem(href).lastModified = modified;
		storage.updateState(item.sharedItem.href, OfflineItemState.UPDATED, lastProgress);
	}
}
