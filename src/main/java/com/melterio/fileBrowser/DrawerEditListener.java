package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerEditListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerEditListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START, shows shares, then rebuilds the options menu.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.navigation.showShares();
		activity.invalidateOptionsMenu();
	}
}
