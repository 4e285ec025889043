/*
 * Switches the screen to the results list: hides the background, no-results and recent views,
 * shows the swipe-refresh container and wires its refresh gesture.
 */
package com.melterio.search;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class SetupRefreshRunnable implements Runnable {
	final SearchActivity activity;
	SetupRefreshRunnable(SearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
	    activity.setViewVisible(R.id.searchBackgroundLayout, false);
	    activity.setViewVisible(R.id.searchNoResults, false);
	    activity.setViewVisible(R.id.searchRecent, false);
	    SwipeRefreshLayout refresh = (SwipeRefreshLayout)activity.findViewById(R.id.searchResults);
	    refresh.setVisibility(View.VISIBLE);
	    // All four colour slots use the main colour, so the spinner shows a single colour.
	    refresh.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor, R.color.mainColor);
	    // RefreshListener reads the query, location and selected tab from the activity, through
	    // this runnable, at refresh time.
	    refresh.setOnRefreshListener(new RefreshListener(this));
	}
}
