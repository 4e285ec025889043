/*
 * Declares the batch actions on a list of checked items that ItemActionDispatcher implements:
 * marking and unmarking offline, opening, deleting and transferring.
 */
package com.melterio.fileBrowser.itemInfo;

import app.session.SharedItem;

import java.util.ArrayList;

public interface ItemOperations {
    void unmarkOffline(ArrayList<SharedItem> checkedItems);
    void setOffline(ArrayList<SharedItem> checkedItems, boolean setOffline);
    void openItems(ArrayList<SharedItem> checkedItems);
    void deleteItems(ArrayList<SharedItem> checkedItems);
    void transferItems(ArrayList<SharedItem> checkedItems);
}
