/*
 * Handles the choose button by returning the browser's current folder path to the caller with an
 * OK result, then closing the picker.
 */
package com.melterio.fileBrowser.folderBrowser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Called when the user chooses the folder as his target location
 */
class ChooseFolderListener implements View.OnClickListener {
    final FolderBrowserActivity activity;

    ChooseFolderListener(FolderBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent pathResultIntent = new Intent();
        pathResultIntent.putExtra("folderHref", activity.selectionModel.getCurrentPath());
        // Item href, name and command type are echoed back from the launch intent; they come back
        // null, null and 0 when it lacked them.
        pathResultIntent.putExtra("resultParamItemHref", activity.resultItemHref);
        pathResultIntent.putExtra("resultParamItemName", activity.resultItemName);
        pathResultIntent.putExtra("resultParamCmdType", activity.resultCmdType);
        activity.setResult(Activity.RESULT_OK, pathResultIntent);
        activity.finishPicker();
    }
}
