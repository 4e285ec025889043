/*
 * Passes the sort mode and direction chosen in the sort dialog to the activity's controller, which
 * re-sorts and redisplays the items.
 */
package com.melterio.offline;

import app.sort.SortListener;

class SortDialogCallback implements SortListener {
	final AvailableOfflineActivity activity;
		
	SortDialogCallback(AvailableOfflineActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSortChanged(final int sortMode, final boolean sortAscending) {
    activity.controller.applySort(sortMode, sortAscending);
	}
}
