/*
 * Handles the new-folder button by asking the activity's file browser fragment to open its
 * create-folder dialog, passing CreateResult.OK and null.
 */
package com.melterio.fileBrowser.folderBrowser;

import android.view.View;

import com.melterio.fileBrowser.create.CreateResult;

class NewFolderListener implements View.OnClickListener {
    final FolderBrowserActivity activity;

    NewFolderListener(FolderBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fileBrowserFragment.showFolderDialog(CreateResult.OK, null);
    }
}
