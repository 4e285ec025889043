package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerFilterListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerFilterListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START, opens "backups", then rebuilds the options menu
		// for that view.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.navigation.showBackups();
		activity.invalidateOptionsMenu();
	}
}
