/*
 * Applies single-entry list events to the uploads screen between full reloads, moving rows between
 * the uploading, failed and recent sections. It keeps the presenter's three rank sets in step with
 * the view. A section is shown when its first row arrives and hidden once its rank set empties,
 * and the empty state appears when isIdle finds no ranks at all. Every handler first reads the
 * presenter's weak view and returns without touching the sets when it is gone.
 */
package com.melterio.upload.uploadManager;

import app.usecase.items.ItemListUseCase;
import app.usecase.items.ListEntry;

class UploadStateListener implements ItemListUseCase.ItemListListener {

    final UploadPresenter presenter;

    UploadStateListener(UploadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // Failed rows and ranks are dropped and their section hidden. The empty state shows only
        // if no uploading or completed rank remains either.
        for (int id : presenter.failedIds) uploadsView.removeFailedRow(id);
        presenter.failedIds.clear();
        uploadsView.hideFailedUploads();
        if (presenter.isIdle()) {
            uploadsView.showNoUploads();
        }
    }

    @Override
    public void onNoteAdded(ListEntry.CountedListEntry countedEntry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // Checked before the add, so the section is shown only for the first uploading row.
        if (presenter.uploadingIds.size() == 0) {
            uploadsView.showUploading();
        }

        presenter.uploadingIds.add(countedEntry.rank);
        uploadsView.addUploadingRow(presenter.toUploadingItem(countedEntry));
        // Move item from failed to uploading
        uploadsView.removeFailedRow(countedEntry.rank);
        // Removing a rank that was never failed is a no-op; the failed section is hidden once no
        // failed rank remains.
        presenter.failedIds.remove(countedEntry.rank);
        if (presenter.failedIds.size() <= 0) {
            uploadsView.hideFailedUploads();
        }

    }

    @Override
    public void onFileAdded(ListEntry.FileListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        if (presenter.failedIds.size() == 0) {
            uploadsView.showFailedUploads();
        }

        // Mirror of onNoteAdded: the row joins the failed section and then leaves the uploading
        // one.
        uploadsView.addFailedRow(presenter.toFailedItem(entry));

        // Move from uploading to failed
        presenter.failedIds.add(entry.rank);

        uploadsView.removeUploadingRow(entry.rank);
        presenter.uploadingIds.remove(entry.rank);
        if (presenter.uploadingIds.size() <= 0) {
            uploadsView.hideUploading();
        }
    }

    @Override
    public void onTimedEntryAdded(ListEntry.TimedListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        uploadsView.removeUploadingRow(entry.rank);
        uploadsView.addRecentRow(presenter.toCompletedItem(entry));

        // Called for every completed entry, since no completed count is checked before showing the
        // section.
        uploadsView.showRecentUploads();

        presenter.uploadingIds.remove(entry.rank);
        presenter.completedIds.add(entry.rank);
        if (presenter.uploadingIds.size() <= 0) {
            uploadsView.hideUploading();
        }
    }

    @Override
    public void onNoteRemoved(ListEntry.CountedListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // An unknown rank becomes a new uploading row, and when nothing was tracked the lists are
        // cleared and the empty text hidden first. A known rank only has its row refreshed with
        // the new count and status text.
        if (!presenter.uploadingIds.contains(entry.rank)) {
            final int rank = entry.rank;
            if (presenter.isIdle()) {
                uploadsView.clearLists();
                uploadsView.hideNoUploads();
            }
            if (presenter.uploadingIds.size() == 0) {
                uploadsView.showUploading();
            }

            presenter.uploadingIds.add(rank);
            uploadsView.addUploadingRow(presenter.toUploadingItem(entry));
        } else {
            uploadsView.updateUploadingRow(presenter.toUploadingItem(entry));
        }
    }

    @Override
    public void onNoteUpdated(ListEntry.CountedListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;


        uploadsView.removeUploadingRow(entry.rank);
        // Shows the cancel notice with the entry's key, then drops the row and rank. The empty
        // state appears only if all three sets are now empty.
        presenter.view.get().showUploadCanceled(entry.key);

        presenter.uploadingIds.remove(entry.rank);
        if (presenter.uploadingIds.size() <= 0) {
            uploadsView.hideUploading();
        }
        if (presenter.isIdle()) {
            uploadsView.showNoUploads();
        }
    }

}
