/*
 * Sets the search menu item's icon and enabled state from the values captured at construction,
 * applying them whenever the task runs.
 */
package com.melterio.search;

class SetIconRunnable implements Runnable {
	final SearchActivity activity;
	final int iconRes;
	final boolean enabled;
	SetIconRunnable(SearchActivity activity, int iconRes, boolean enabled) {
		this.activity = activity;
		this.iconRes = iconRes;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		activity.searchMenuItem.setIcon(iconRes);
        activity.searchMenuItem.setEnabled(enabled);
	}
}
