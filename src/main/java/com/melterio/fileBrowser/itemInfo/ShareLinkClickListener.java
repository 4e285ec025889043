package com.melterio.fileBrowser.itemInfo;

import android.view.View;

/**
 * Dismisses the sheet, then opens collaboration for the item through itemHandler.
 */
class ShareLinkClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ShareLinkClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismissSheet();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemHandler.openCollaboration(itemInfoSheet.fileItem);
    }
}
