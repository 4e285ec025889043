/*
 * Finishes the activity when the search view closes; returning false keeps the search view's own
 * close handling.
 */
package com.melterio.search;

import android.support.v7.widget.SearchView;

class CloseListener implements SearchView.OnCloseListener {
	final SearchActivity activity;
	CloseListener(SearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onClose() {
	    activity.finish();
		return false;
	}
}
