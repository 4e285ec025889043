/*
 * Click handler for a recent-query row's remove action: it disables the given view, then asks the
 * presenter to remove that query.
 */
package com.melterio.search;

import android.view.View;

class RecentItemClickListener implements View.OnClickListener {
	final SearchActivity activity;
	final View view;
	final String query;
	RecentItemClickListener(SearchActivity activity, View view, String query) {
		this.activity = activity;
		this.view = view;
		this.query = query;
	}
	@Override
	public void onClick(View v) {
		view.setEnabled(false);
		activity.presenter.removeRecent(query);
	}
}
