/*
 * Every edit to the query text cancels the running search through the presenter; submit returns
 * false, so the search view's default submit handling still runs.
 */
package com.melterio.search;

import android.support.v7.widget.SearchView;

class QueryTextListener implements SearchView.OnQueryTextListener {
	final SearchActivity activity;
	QueryTextListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		activity.presenter.cancelSearch();
		return true;
	}
}
