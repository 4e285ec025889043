/*
 * Item sheet button handler that closes the sheet, then opens public link management for its item:
 * the editor when links exist, creation otherwise.
 */
package com.melterio.fileBrowser.itemInfo;

import android.view.View;

class PinClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    PinClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        itemInfoSheet.itemActions.managePublicLink(itemInfoSheet.fileItem);
    }
}
