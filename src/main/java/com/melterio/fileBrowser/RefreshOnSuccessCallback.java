/*
 * Success callback for delete dialog actions that calls the presenter's refresh with false, then
 * hides the fragment's progress indicator.
 */
package com.melterio.fileBrowser;

import com.melterio.fileBrowser.delete.DeleteDialogHost;

class RefreshOnSuccessCallback implements DeleteDialogHost.ActionSuccessListener
{
    final FileBrowserFragment owner;

    RefreshOnSuccessCallback(FileBrowserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.fileListPresenter.refresh(false);
        owner.hideProgress2();
    }
}
