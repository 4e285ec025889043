/*
 * Runs a search for a tapped suggestion: stores the query on the activity, shows it in the search
 * view without submitting, prepares the search, picks a presenter call from the tab state, then
 * clears focus.
 */
package com.melterio.search;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class SuggestionClickListener implements View.OnClickListener {
	final SearchActivity activity;
	final Activity host;
	final String query;
	SuggestionClickListener(SearchActivity activity, String query, Activity host) {
		this.activity = activity;
		this.query = query;
		this.host = host;
	}
	@Override
	public void onClick(View v) {
	    activity.query = query;
	    activity.searchView.setQuery(activity.query, false);
	    activity.prepareSearch();
	    TabLayout t = (TabLayout)host.findViewById(R.id.searchTabs);
	    // With no tab layout, hidden tabs or tab 0 selected, it calls searchIn with the current
	    // location; otherwise it calls searchRecent with the query only.
	    if ((null == t) || (View.GONE == t.getVisibility()) || (0 == t.getSelectedTabPosition())) {
	        activity.presenter.searchIn(activity.query, activity.searchLocation);
	    } else {
	        activity.presenter.searchRecent(activity.query);
	    }
	    activity.searchView.clearFocus();
	}
}
