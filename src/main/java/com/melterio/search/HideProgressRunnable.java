/*
 * Hides the search progress view and empties the activity handler's queue, so a pending delayed
 * animation restart does not fire afterwards.
 */
package com.melterio.search;

import pt.ptempresas.android.dvirtual360.R;

class HideProgressRunnable implements Runnable {
	final SearchActivity activity;
	HideProgressRunnable(SearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
	    activity.setViewVisible(R.id.searchProgress, false);
        activity.handler.removeCallbacksAndMessages(null);
	}
}
