/*
 * Toolbar up-arrow handler that reuses the activity's back handling, so the browser first climbs a
 * folder and closes only when it cannot.
 */
package com.melterio.fileBrowser.folderBrowser;

import android.view.View;

class NavigateUpListener implements View.OnClickListener {
    final FolderBrowserActivity activity;

    NavigateUpListener(FolderBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
