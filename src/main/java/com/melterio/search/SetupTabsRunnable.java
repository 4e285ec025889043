/*
 * Rebuilds the search tabs, or hides them when the activity says they should be hidden.
 */
package com.melterio.search;

import android.support.design.widget.TabLayout;
import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class SetupTabsRunnable implements Runnable {
	final SearchActivity activity;
	final String query;
	SetupTabsRunnable(SearchActivity activity, String query) {
		this.activity = activity;
        this.query = query;
	}
	@Override
	public void run() {
	    TabLayout tabs = (TabLayout)activity.findViewById(R.id.searchTabs);
	    if (activity.shouldHideTabs()) {
	        tabs.setVisibility(View.GONE);
	    } else {
	        tabs.setVisibility(View.VISIBLE);
	        // Existing tabs are cleared first so repeated runs do not add duplicates; the result
	        // is two tabs, with position 0 labelled with the current-folder string and position 1
	        // labelled with the query.
	        tabs.removeAllTabs();
	        TabLayout.Tab tab = tabs.newTab();
	        tab.setText(R.string.searchLocationCurrentFolder);
	        tabs.addTab(tab);
	        tab = tabs.newTab();
	        tab.setText(query);
	        tabs.addTab(tab);
	        // TabSelectedListener works by position, so this order matters: position 0 means
	        // folderOnly false.
	        tabs.setOnTabSelectedListener(new TabSelectedListener(this));
	    }
	}
}
