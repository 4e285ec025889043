/*
 * On tab selection, stores the position on the activity and asks the presenter to update tab
 * visibility, passing folderOnly true for any tab but 0.
 */
package com.melterio.search;

import android.support.design.widget.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
	final SetupTabsRunnable owner;
	TabSelectedListener(SetupTabsRunnable owner) {
		this.owner = owner;
	}
	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// RefreshListener later reads selectedTab to choose folderOnly on refresh.
		owner.activity.selectedTab = tab.getPosition();
		boolean folderOnly = (0 != tab.getPosition());
		owner.activity.presenter.setTabsVisible(folderOnly, owner.activity.searchLocation);
	}
}
