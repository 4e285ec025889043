/*
 * Switches the search between users and groups when a tab is picked; reselecting or unselecting a
 * tab does nothing.
 */
package com.melterio.collaboration;

import android.support.design.widget.TabLayout;

import app.usecase.api.model.PrincipalType;

import pt.ptempresas.android.dvirtual360.R;

class SearchTabListener implements TabLayout.OnTabSelectedListener {
    final CollaborationActivity activity;

    SearchTabListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 selects user search and 1 selects group search, each with its own hint; any
        // other position leaves the type and hint unchanged. Every selection then calls
        // showSearch(false), which queries only if text is present.
        switch (tab.getPosition()) {
            case 0:
                activity.searchType = PrincipalType.USERS;
                activity.searchText.setHint(R.string.invite_by_name_or_email);
                break;
            case 1:
                activity.searchType = PrincipalType.GROUPS;
                activity.searchText.setHint(R.string.invite_by_group_or_email);
                break;
        }
        activity.showSearch(false);
    }
}
