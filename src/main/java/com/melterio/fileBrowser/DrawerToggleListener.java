package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerToggleListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerToggleListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START, opens the configured initial folder, then
		// rebuilds the options menu.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.navigation.openStartFolder();
		activity.invalidateOptionsMenu();
	}
}
