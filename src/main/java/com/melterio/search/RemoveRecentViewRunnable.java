/*
 * Removes one recent-query row, found by its view id, from the recent list container; it does
 * nothing if either the container or the row is missing.
 */
package com.melterio.search;

import android.view.View;
import android.view.ViewGroup;

import pt.ptempresas.android.dvirtual360.R;

class RemoveRecentViewRunnable implements Runnable {
	final SearchActivity activity;
	final int viewId;
	RemoveRecentViewRunnable(SearchActivity activity, int viewId) {
		this.activity = activity;
		this.viewId = viewId;
	}
	@Override
	public void run() {
	    ViewGroup parent = (ViewGroup)activity.findViewById(R.id.searchRecentList);
	    if (null != parent) {
	        // Row ids come from ShowRecentRunnable, which sets each row's id to its index in the
	        // recent array.
	        View v = parent.findViewById(viewId);
	        if (null != v) {
	            parent.removeView(v);
	        }
	    }
    }
}
