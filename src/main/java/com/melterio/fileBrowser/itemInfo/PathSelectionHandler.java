/*
 * Takes the paths confirmed in the leave dialog and sends them as one sync request through the
 * shared Requester. On success the navigator either goes back or reloads the folder, as
 * finishOnSuccess says.
 */
package com.melterio.fileBrowser.itemInfo;

import app.sync.SyncOp.SyncParams;
import app.transport.Requester;
import com.melterio.views.LeaveSharedItemDialog.LeaveListener;

class PathSelectionHandler implements LeaveListener {
    final ItemActionHandler owner;
    final boolean finishOnSuccess;

    PathSelectionHandler(ItemActionHandler this_, boolean z) {
        this.owner = this_;
        this.finishOnSuccess = z;
    }

    @Override
    public void onItemsLeft(String... strArr) {
        Requester requester = owner.serviceLocator.get(Requester.class);
        SyncParams syncParams = new SyncParams();
        syncParams.paths = strArr;
        requester.execute(syncParams, owner.serviceLocator, new FileBrowserNavigator(this));
    }
}
