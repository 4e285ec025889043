/*
 * Item sheet button handler that closes the sheet, then passes the item's href to openPath, which
 * starts a download through the download controller.
 */
package com.melterio.fileBrowser.itemInfo;

import android.view.View;

class ShowPathClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ShowPathClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemActions.openPath(itemInfoSheet.fileItem.href);
    }
}
