package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerSortListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerSortListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START and shows recent items. The options menu is not
		// invalidated here.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.navigation.showRecent();
	}
}
