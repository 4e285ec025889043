/*
 * Swipe-to-refresh handler attached by SetupRefreshRunnable; it reruns the activity's current
 * query and location through searchWithRefresh with showProgress false.
 */
package com.melterio.search;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final SetupRefreshRunnable owner;
	RefreshListener(SetupRefreshRunnable owner) {
		this.owner = owner;
	}
	@Override
	public void onRefresh() {
		// Any selected tab other than position 0 passes folderOnly as true.
		boolean folderOnly = (0 != owner.activity.selectedTab);
        owner.activity.presenter.searchWithRefresh(owner.activity.query, owner.activity.searchLocation, folderOnly, false);
	}
}
