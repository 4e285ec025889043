package com.melterio.fileBrowser.itemInfo;

import app.transport.Requester.ResponseCallback;
import com.melterio.fileBrowser.FileBrowserActivity;

/**
 * Runs after the leave request succeeds. It goes back when finishOnSuccess is set, otherwise calls
 * reloadFolder. Activities other than FileBrowserActivity are left as they
 * are.
 */
class FileBrowserNavigator extends ResponseCallback {
    final PathSelectionHandler owner;

    FileBrowserNavigator(PathSelectionHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onResult(Object obj) {
        PathSelectionHandler pathSelectionHandler = owner;
        if (pathSelectionHandler.owner.activity instanceof FileBrowserActivity) {
            if (pathSelectionHandler.finishOnSuccess) {
                ((FileBrowserActivity) pathSelectionHandler.owner.activity).onBackPressed();
            } else {
                ((FileBrowserActivity) pathSelectionHandler.owner.activity).reloadFolder();
            }
        }
    }
}
