package com.melterio.fileBrowser.itemInfo;

import android.view.View;

import app.session.SharedItem;

import com.melterio.fileBrowser.delete.DeleteActions;

/**
 * Dismisses the sheet, then passes the item's href and token to DeleteActions.confirmDelete, which
 * asks for confirmation before the delete.
 */
class ExportClickListener implements View.OnClickListener {
    final ItemInfoSheet owner;

    ExportClickListener(ItemInfoSheet itemInfoSheet) {
        this.owner = itemInfoSheet;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        ItemInfoSheet itemInfoSheet = owner;
        DeleteActions deleteActions = itemInfoSheet.fileMover;
        SharedItem sharedItem = itemInfoSheet.fileItem;
        deleteActions.confirmDelete(sharedItem.href, sharedItem.token);
    }
}
