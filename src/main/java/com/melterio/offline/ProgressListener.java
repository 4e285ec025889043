/*
 * Store listener for a single row; it turns byte progress into a percentage that is set on the
 * row's bar on the UI thread.
 */
package com.melterio.offline;

import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem;

class ProgressListener implements OfflineItemsManager.OfflineItemListener {

	final OfflineFilesAdapter adapter;
	final OfflineFileItem row;
	final OfflineFilesAdapter.ViewHolder holder;
	
	ProgressListener(OfflineFilesAdapter adapter, OfflineFileItem row, OfflineFilesAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.row = row;
		this.holder = holder;
	}
	
	@Override
	public void onProgress(String href,long current, long total) {
		// For example, 250 of 1000 bytes gives 25.
		final int progress = (int) (current * 100.0 / total);
		adapter.services.runOnUiThread(new ProgressUpdateTask(this, progress));
	}

	@Override
	public void onStateChanged(String href, OfflineItem.OfflineItemState state) {
		OfflineItemsManager store = adapter.services.getServiceLocator().get(OfflineItemsManager.class);
		// The first state change removes the listener registered under this row's path.
		store.removeListener(row.path);
	}	
}
