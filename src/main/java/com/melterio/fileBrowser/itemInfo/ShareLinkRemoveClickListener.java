package com.melterio.fileBrowser.itemInfo;

import android.view.View;

/**
 * Dismisses the sheet, then opens previous versions for the item through itemHandler.
 */
class ShareLinkRemoveClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ShareLinkRemoveClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismissSheet();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemHandler.openPreviousVersions(itemInfoSheet.fileItem);
    }
}
