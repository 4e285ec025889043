package com.melterio.fileBrowser.itemInfo;

import android.view.View;

/**
 * Dismisses the sheet, then starts the rename of the item through fileHelper.
 */
class HistoryClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    HistoryClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.fileHelper.onResourceLoaded(itemInfoSheet.fileItem);
    }
}
