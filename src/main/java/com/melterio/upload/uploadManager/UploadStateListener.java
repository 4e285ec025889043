package com.melterio.upload.uploadManager;

import app.usecase.items.ItemListUseCase;
import app.usecase.items.ListEntry;

/**
 * Applies live list changes to the view and keeps the presenter's rank sets in step. Every handler
 * does nothing once the weakly held view is gone.
 */
class UploadStateListener implements ItemListUseCase.ItemListListener {

    final UploadPresenter presenter;

    UploadStateListener(UploadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // Failed ranks are dropped and their section hidden. The empty state shows only if no
        // uploading or completed rank remains either.
        presenter.failedIds.clear();
        uploadsView.hideFailedSection();
        if (presenter.isIdle()) {
            uploadsView.showEmptyState();
        }
    }

    @Override
    public void onNoteAdded(ListEntry.CountedListEntry countedEntry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // The uploading header is shown only for the first tracked upload, so the check runs
        // before the rank is added.
        if (presenter.uploadingIds.size() == 0) {
            uploadsView.showUploadingHeader();
        }

        presenter.uploadingIds.add(countedEntry.rank);
        uploadsView.addItem(presenter.toUploadingItem(countedEntry));
        // Move item from failed to uploading
        uploadsView.removeFailedItem(countedEntry.rank);
        presenter.failedIds.remove(countedEntry.rank);
        // The failed section is hidden once its last rank leaves.
        if (presenter.failedIds.size() <= 0) {
            uploadsView.hideFailedSection();
        }

    }

    @Override
    public void onFileAdded(ListEntry.FileListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // The failed header is shown only when the first failed rank arrives.
        if (presenter.failedIds.size() == 0) {
            uploadsView.showFailedHeader();
        }

        uploadsView.addFailedItem(presenter.toFailedItem(entry));

        // Move from uploading to failed
        presenter.failedIds.add(entry.rank);

        uploadsView.removeUploadingItem(entry.rank);
        presenter.uploadingIds.remove(entry.rank);
        if (presenter.uploadingIds.size() <= 0) {
            uploadsView.hideUploadingSection();
        }
    }

    @Override
    public void onTimedEntryAdded(ListEntry.TimedListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        uploadsView.removeUploadingItem(entry.rank);
        uploadsView.addItem(presenter.toCompletedItem(entry));

        // This runs on every completed entry, not only the first.
        uploadsView.showCompletedHeader();

        presenter.uploadingIds.remove(entry.rank);
        if (presenter.uploadingIds.size() <= 0) {
            uploadsView.hideUploadingSection();
        }
    }

    @Override
    public void onNoteRemoved(ListEntry.CountedListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;

        // An unseen rank becomes a new uploading row, and the list is cleared first if nothing was
        // tracked. A known rank is refreshed in place.
        if (!presenter.uploadingIds.contains(entry.rank)) {
            final int rank = entry.rank;
            if (presenter.isIdle()) {
                uploadsView.clearList();
            }
            if (presenter.uploadingIds.size() == 0) {
                uploadsView.showUploadingHeader();
            }

            presenter.uploadingIds.add(rank);
            uploadsView.addItem(presenter.toUploadingItem(entry));
        } else {
            uploadsView.updateUploadingItem(presenter.toUploadingItem(entry));
        }
    }

    @Override
    public void onNoteUpdated(ListEntry.CountedListEntry entry) {
        final UploadsView uploadsView = presenter.view.get();

        if (uploadsView == null) return;


        // The row is dropped and marked updated by key. The empty state appears once no rank of
        // any kind is tracked.
        uploadsView.removeUploadingItem(entry.rank);
        presenter.view.get().markUpdated(entry.key);

        presenter.uploadingIds.remove(entry.rank);
        if (presenter.uploadingIds.size() <= 0) {
            uploadsView.hideUploadingSection();
        }
        if (presenter.isIdle()) {
            uploadsView.showEmptyState();
        }
    }

}
