/*
 * Opens the previous-versions screen for the folder being shown, reading its title from the shared
 * FolderState at click time. The intent is built with the account activity and started for a
 * result with request code 5, which the launching activity must match when it reads the result.
 */
package com.melterio.fileBrowser;

import android.content.Intent;
import android.view.View;

import app.platform.PlainActivity;
import app.session.FolderState;
import com.melterio.previousVersions.PreviousVersionsActivity;

class PreviousVersionsListener implements android.view.View.OnClickListener {
    final FileBrowserActivity activity;
    final PlainActivity account;

    PreviousVersionsListener(final FileBrowserActivity fileBrowserActivity,
							 final PlainActivity accountActivity) {
        activity = fileBrowserActivity;
        account = accountActivity;
    }

    @Override
    public void onClick(final View v) {
        final FolderState navigator = activity.getServiceLocator().get(FolderState.class);
        final String path = navigator.getTitle();
        final Intent intent = PreviousVersionsActivity.createFolderIntent(
                account, path);
        activity.startActivityForResult(intent, 5);
    }
}
