/*
 * Sort listener that reloads results when the sort changes, passing the new method and direction
 * to searchPage along with the activity's current query and location.
 */
package com.melterio.search;

import app.sort.SortListener;

class SearchActivityCallback implements SortListener {
    final SearchActivity activity;

    SearchActivityCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSortChanged(int paramByMethod, boolean paramAsc) {
        activity.presenter.searchPage(activity.query, activity.searchLocation, paramByMethod, paramAsc);
    }
}
