/*
 * Shows only the progress view, hiding the others, and restarts the activity's animation;
 * HideProgressRunnable reverses this and drops any delayed restart.
 */
package com.melterio.search;

import pt.ptempresas.android.dvirtual360.R;

class ShowProgressRunnable implements Runnable {
	final SearchActivity activity;
	ShowProgressRunnable(SearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
	    activity.setViewVisible(R.id.searchProgress, true);
        activity.setViewVisible(R.id.searchBackgroundLayout, false);
        activity.setViewVisible(R.id.searchNoResults, false);
        activity.setViewVisible(R.id.searchResults, false);
        activity.setViewVisible(R.id.searchRecent, false);
        activity.restartAnimation();
	}
}
