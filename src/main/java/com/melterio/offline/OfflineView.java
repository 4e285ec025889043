/*
 * Callbacks the offline presenter uses to drive its screen: dialogs, opening items, showing rows
 * and reporting item changes.
 */
package com.melterio.offline;

import app.session.SharedItem;

import java.util.List;

public interface OfflineView {
  void showSortDialog(final int sortMode, final boolean sortAscending);
  void showItemMenu(SharedItem item, int index);
  void openPreview(String href);
  void openFile(final String href);
  void showItems(List<OfflineFileItem> item);
	void onItemsChanged();
}
