package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerMenuListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerMenuListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START, opens the root, then rebuilds the options menu.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.navigation.showRoot();
		activity.invalidateOptionsMenu();
	}
}
