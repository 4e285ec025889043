/*
 * Item sheet button handler that closes the sheet, then opens the collaboration screen for the
 * sheet's item through its item actions.
 */
package com.melterio.fileBrowser.itemInfo;

import android.view.View;

class FavoriteClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    FavoriteClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemActions.openCollaboration(itemInfoSheet.fileItem);
    }
}
