package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerRefreshListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerRefreshListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START before switching to offline items, then rebuilds
		// the options menu.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.navigation.showOfflineItems();
		activity.invalidateOptionsMenu();
	}
}
