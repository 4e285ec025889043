/*
 * Returns the screen to its idle state: shows the background layout and hides the progress,
 * no-results, results and recent views.
 */
package com.melterio.search;

import pt.ptempresas.android.dvirtual360.R;

class ShowBackgroundRunnable implements Runnable {
	final SearchActivity activity;
	ShowBackgroundRunnable(SearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
	    activity.setViewVisible(R.id.searchBackgroundLayout, true);
	    activity.setViewVisible(R.id.searchProgress, false);
	    activity.setViewVisible(R.id.searchNoResults, false);
	    activity.setViewVisible(R.id.searchResults, false);
	    activity.setViewVisible(R.id.searchRecent, false);
	}
}
