/*
 * Handles a path result by first telling the owner's listener that loading has begun, and only
 * then starting the fetch of info for the new path.
 */
package com.melterio.fileBrowser;

//
// Listeners
//

class FolderChangeListener implements BrowserController.PathCallback {

    final FolderLoadCallback parent;

    FolderChangeListener(FolderLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(String browserToken, String targetPath) {
        parent.owner.listener.beginLoading();

        parent.owner.fetchInfo(browserToken, targetPath);
    }
}
