/*
 * Stores the new sort order and direction on the activity before telling the fragment, so the
 * activity's fields already match when the fragment reacts.
 */
package com.melterio.fileBrowser;

import app.sort.SortListener;

class SelectionCallback implements SortListener {
    final FileBrowserActivity activity;

	SelectionCallback(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onSortChanged(final int order, final boolean descending) {
		activity.sortOrder = order;
		activity.sortDescending = descending;
		activity.fragment.onSortChanged(order, descending);
	}
}
