package com.melterio.fileBrowser.itemInfo;

import android.view.View;

/**
 * Dismisses the sheet, then asks itemHandler to copy the item.
 */
class ShareLinkRemoveClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ShareLinkRemoveClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemHandler.requestCopyItem(itemInfoSheet.fileItem);
    }
}
