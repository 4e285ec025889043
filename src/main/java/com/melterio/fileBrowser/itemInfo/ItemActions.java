/*
 * Lists the actions that can be run on a shared item: details, public links, offline copies,
 * collaboration, previous versions, path download and the leave dialog.
 */
package com.melterio.fileBrowser.itemInfo;

import android.content.Context;

import app.session.SharedItem;

public interface ItemActions {
    void managePublicLink(SharedItem sharedItem);

    void makeAvailableOffline(SharedItem sharedItem, Context context);

    void openCollaboration(SharedItem item);

    void openDetails(int index);

    void openPath(String str);

    void openPreviousVersions(SharedItem item);

    void setAvailableOffline(SharedItem sharedItem, boolean z, Context context);

    void showItemDialog(boolean z, SharedItem... sharedItemArr);
}
