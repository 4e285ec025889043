/*
 * Shows the recent-queries panel and rebuilds its list with one inflated row per query, binding
 * each row's query and remove handlers through the activity.
 */
package com.melterio.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.ptempresas.android.dvirtual360.R;

class ShowRecentRunnable implements Runnable {
    final SearchActivity activity;
    final String[] recentQueries;

    ShowRecentRunnable(SearchActivity activity, String[] recentQueries) {
        this.activity = activity;
        this.recentQueries = recentQueries;
    }

    @Override
    public void run() {
        activity.setViewVisible(R.id.searchBackgroundLayout, false);
        ViewGroup rl = (ViewGroup)activity.findViewById(R.id.searchRecent);
        rl.setVisibility(View.VISIBLE);
        ViewGroup parent = (ViewGroup)activity.findViewById(R.id.searchRecentList);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old rows are removed first, so running again with a new array replaces the list rather
        // than adding to it; an empty array leaves the list empty.
        parent.removeAllViews();
        for (int i = 0; i < recentQueries.length; ++i) {
            View item = activity.inflateRecentItem(parent, inflater, recentQueries[i]);
            // Row ids equal the array indices, from 0 upward, which RemoveRecentViewRunnable uses
            // to find a row.
            item.setId(i);
            activity.bindRecentQuery(recentQueries[i], item);
            activity.bindRecentRemove(recentQueries[i], item);
        }
    }
}
