package com.melterio.fileBrowser.itemInfo;

import android.view.View;

/**
 * Dismisses the sheet, then opens the item's history through fileHelper.
 */
class HistoryClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    HistoryClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismissSheet();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.fileHelper.openHistory(itemInfoSheet.fileItem);
    }
}
