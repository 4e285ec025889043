package com.melterio.fileBrowser;

import android.view.Gravity;
import android.view.View;

class DrawerViewListener implements View.OnClickListener {
    final FileBrowserActivity activity;

    DrawerViewListener(final FileBrowserActivity fileBrowserActivity) {
        activity = fileBrowserActivity;
    }

    @Override
    public void onClick(final View v) {
        // Calls drawerLayout.closeDrawer with Gravity.START, opens the user's home folder, then rebuilds the
        // options menu.
        activity.drawerLayout.closeDrawer(Gravity.START);
        activity.navigation.openCurrentFolder();
        activity.invalidateOptionsMenu();
    }
}
