/*
 * Runnable that hides the fragment's progress indicator and then reports the stored error code and
 * folder path through the host activity's showError.
 */
package com.melterio.fileBrowser;

import app.session.ApiException;

class ReloadFolderRunnable implements Runnable
{
    final FileBrowserFragment owner;
    final ApiException.ErrorCode item;
    final String folderPath;

    ReloadFolderRunnable(FileBrowserFragment owner, ApiException.ErrorCode item, String folderPath)
    {
        this.owner = owner;
        this.item = item;
        this.folderPath = folderPath;
    }

    @Override
    public void run()
    {
        // Hiding first clears the indicator before the error is shown.
        owner.hideProgress2();
        owner.hostActivity.showError(item, folderPath);
    }
}
