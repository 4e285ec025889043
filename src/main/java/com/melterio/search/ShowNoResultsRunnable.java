/*
 * Shows the no-results panel, hides the background and recent views, and picks the message by
 * whether the search was remote. The results list and progress visibility are left unchanged.
 */
package com.melterio.search;

import android.view.View;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

class ShowNoResultsRunnable implements Runnable {
	final SearchActivity activity;
	final boolean remote;
	ShowNoResultsRunnable(SearchActivity activity, boolean remote) {
		this.activity = activity;
        this.remote = remote;
	}
	@Override
	public void run() {
	    activity.setViewVisible(R.id.searchBackgroundLayout, false);
	    activity.setViewVisible(R.id.searchRecent, false);
	    // When remote is true, the cloud-drive message is set on the text below; otherwise the
	    // current-folder message is used.
	    activity.findViewById(R.id.searchNoResults).setVisibility(View.VISIBLE);
	    ((TextView)activity.findViewById(R.id.searchNoResultsText)).setText(activity.getString(remote ? R.string.searchEmptyResultsCloudDrive : R.string.searchEmptyResultsCurrentFolder));
	}
}
