/*
 * OfflineController whose only working callback is notifyItemsChanged, which calls the owning
 * fragment's updateEmptyState with false. Every other controller method has an empty body, so
 * sorting, opening, subscribing and reloading through this listener do nothing.
 */
package com.melterio.fileBrowser;

import com.melterio.offline.OfflineController;

class FileBrowserOfflineListener implements OfflineController
{
    final FileBrowserFragment owner;

    FileBrowserOfflineListener(FileBrowserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void openSortDialog() {

    }

    @Override
    public void openItem(int position) {

    }

    @Override
    public void applySort(int selectedSortField, boolean sortAscending) {

    }

    @Override
    public void subscribe() {

    }

    @Override
    public void showItemActions(int adapterPosition) {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void notifyItemsChanged()
    {
        // A change notification rebinds the owning fragment's list.
        owner.updateEmptyState(false);
    }
}
