package com.melterio.fileBrowser.itemInfo;

import android.view.View;

import app.session.SharedItem;

import com.melterio.fileBrowser.delete.DeleteActions;

/**
 * Dismisses the sheet, then passes the item's href and token to DeleteActions.move. The move uses
 * the href as source and the token as name.
 */
class ExportClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ExportClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismissSheet();
        ItemInfoSheet itemInfoSheet = owner;
        DeleteActions deleteActions = itemInfoSheet.fileMover;
        SharedItem sharedItem = itemInfoSheet.fileItem;
        deleteActions.move(sharedItem.href, sharedItem.token);
    }
}
