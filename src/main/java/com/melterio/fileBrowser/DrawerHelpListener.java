package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerHelpListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	DrawerHelpListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		// Calls drawerLayout.closeDrawer with Gravity.START, shows the file list fragment, then rebuilds the
		// options menu.
		activity.drawerLayout.closeDrawer(Gravity.START);
		activity.showFileListFragment();
		activity.invalidateOptionsMenu();
	}
}
