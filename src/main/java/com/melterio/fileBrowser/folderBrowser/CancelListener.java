/*
 * Handles the folder picker's cancel button by setting a cancelled result and then closing the
 * picker.
 */
package com.melterio.fileBrowser.folderBrowser;

import android.app.Activity;
import android.view.View;

class CancelListener implements View.OnClickListener {
    final FolderBrowserActivity activity;

    CancelListener(FolderBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finishPicker();
    }
}
