package com.melterio.fileBrowser.itemInfo;

import android.view.View;

import app.browse.BrowseQuery.BrowseEntry;
import app.session.SharedItem;

/**
 * Dismisses the sheet, then opens a version entry. Its title is the href, isRead is isPublic, and
 * thumbnail is the "versionDate" string from getArguments().
 */
class VersionInfoClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    VersionInfoClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        BrowseEntry browseEntry = new BrowseEntry();
        SharedItem sharedItem = owner.fileItem;
        browseEntry.title = sharedItem.href;
        browseEntry.isRead = sharedItem.isPublic;
        browseEntry.thumbnail = owner.getArguments().getString("versionDate");
        owner.previousVersions.openVersion(browseEntry);
    }
}
