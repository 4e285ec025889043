package com.melterio.fileBrowser.itemInfo;

import android.view.View;

/**
 * Dismisses the sheet, then asks itemHandler to move the item.
 */
class ShareLinkClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ShareLinkClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemHandler.requestMoveItem(itemInfoSheet.fileItem);
    }
}
