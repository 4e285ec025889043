/*
 * Item sheet button handler that closes the sheet, then shows the leave dialog for its item.
 * Passing false makes a successful leave reload the folder.
 */
package com.melterio.fileBrowser.itemInfo;

import android.view.View;

class OfflineDisableClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    OfflineDisableClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemActions.showItemDialog(false, itemInfoSheet.fileItem);
    }
}
