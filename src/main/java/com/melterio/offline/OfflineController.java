/*
 * Operations the offline screen asks of its presenter: sorting, opening items, listener
 * subscription and reloading.
 */
package com.melterio.offline;

public interface OfflineController {
	void openSortDialog();
	void openItem(int index);
	void applySort(final int sortMode, final boolean sortAscending);
	void subscribe();
	void unsubscribe();
	void showItemActions(int index);
	void reload();
	void notifyItemsChanged();
}
