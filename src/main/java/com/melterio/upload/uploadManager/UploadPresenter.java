/*
 * Builds the uploads screen from an item list response, in three sections: uploading rows from
 * notes, completed rows from timedEntries and failed rows from files. start() sends the list
 * request with this object as the response handler and an UploadStateListener attached. That
 * listener later applies single-entry changes using the same view reference, row builders and rank
 * sets that onResult fills. The view is held weakly, and each handler stops when it is gone.
 * Cancel, retry and load send their requests without a response handler, so the screen changes
 * only through the list response and listener events.
 */
package com.melterio.upload.uploadManager;

import android.content.Context;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.StringUtils;
import app.transport.Lifecycle;
import app.transport.RequestSender;
import app.transport.TimeFormatter;
import app.usecase.items.ItemClearUseCase;
import app.usecase.items.ItemDeleteUseCase;
import app.usecase.items.ItemIdUseCase;
import app.usecase.items.ItemListUseCase;
import app.usecase.items.ListEntry;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.FileBrowserModel;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import pt.ptempresas.android.dvirtual360.R;

public class UploadPresenter implements UploadsPresenter, RequestSender.ResponseHandler<ItemListUseCase.ItemListResponse> {

    private final Context context;

    private final ServiceRegistry serviceLocator;

    /**
     * Held weakly so the presenter does not keep the screen alive; every reader fetches it again
     * and does nothing once it returns null.
     */
    final WeakReference<UploadsView> view;

    /**
     * Ranks of the rows shown in each section. onResult empties and refills them,
     * UploadStateListener moves ranks between them, and isIdle reads all three to decide on the
     * empty state.
     */
    final Set<Integer> uploadingIds;
    final Set<Integer> failedIds;
    final Set<Integer> completedIds;

    /**
     * Builds the second line of an uploading row: the localized size, a bullet, then the queued
     * text when count is 0 or the uploading text otherwise. A 0-count entry gives the formatted
     * size, then " • ", then the queue string.
     */
    private String describeStatus(ListEntry.CountedListEntry countedEntry) {
        String size = FileBrowserModel.formatSizeLocalized(countedEntry.size, context);

        String queueState = context.getString(R.string.uploadingSateInQueue);
        String uploadState = context.getString(R.string.uploadingSateUploading);

        return size+" • "+((countedEntry.count == 0) ? queueState : uploadState);
    }

    /**
     * Uses the entry's title as the failure text and falls back to the generic failed-upload
     * string only when the title is null; an empty title is kept as it is.
     */
    private String describeFailure(ListEntry.FileListEntry entry) {
        String str = entry.title;
        if (str == null) {
            str = context.getString(R.string.fileUploadedToServerFailed);
        }
        return str;
    }

    /**
     * Picks a row icon by looking up a drawable whose resource name equals the file extension of
     * key. A null extension, or one with no matching drawable (getIdentifier returns 0), falls
     * back to no_extention.
     */
    private int iconResourceFor(String key) {
        String ext = StringUtils.getFileExtension(key);
        if (ext == null) {
            return R.drawable.no_extention;
        }
        int nameResourceId = context.getResources().getIdentifier(ext, "drawable", context.getPackageName());
        if (nameResourceId == 0) {
            return R.drawable.no_extention;
        }
        else {
            return nameResourceId;
        }
    }

    public UploadPresenter(Context context, WeakReference<UploadsView> view, ServiceRegistry serviceLocator) {
        this.context = context;
        this.view = view;
        this.serviceLocator = serviceLocator;

        uploadingIds = new HashSet<>();
        failedIds = new HashSet<>();
        completedIds = new HashSet<>();
    }

    @Override
    public void loadUploads() {
        ItemClearUseCase.ItemClearRequest request = new ItemClearUseCase.ItemClearRequest();
        RequestSender sender = serviceLocator.get(RequestSender.class);
        // No response handler is given, so this presenter does not react to the outcome here.
        sender.execute(request, serviceLocator, null);
    }

    @Override
    public void cancelUpload(int id) {
        ItemIdUseCase.ItemIdRequest request = new ItemIdUseCase.ItemIdRequest();
        request.itemId = id;
        RequestSender sender = serviceLocator.get(RequestSender.class);
        sender.execute(request, serviceLocator, null);
    }

    @Override
    public void onResult(ItemListUseCase.ItemListResponse response) {
        final UploadsView uploadsView = view.get();
        // A response with no entry in any of the three lists shows the empty text.
        if (response == null || uploadsView == null)
            return;
        if (isEmptyResult(response)) {
            uploadsView.showNoUploads();
            return;
        }

        // A full response replaces the screen. Rows and all three rank sets are reset before
        // refilling, so ranks from an earlier response cannot block rows from this one.
        uploadsView.clearLists();
        uploadingIds.clear();
        failedIds.clear();
        completedIds.clear();
        view.get().hideNoUploads();
        // Sections are filled in the order uploading, completed, failed; each helper shows its
        // section only when its list has entries.
        addUploadingItems(response, uploadsView);
        addCompletedItems(response, uploadsView);
        addFailedItems(response, uploadsView);
    }

    private boolean isEmptyResult(ItemListUseCase.ItemListResponse response) {
        return !hasUploading(response) && !hasCompleted(response) && !hasFailed(response);
    }

    private boolean hasUploading(ItemListUseCase.ItemListResponse response) {
        return response.notes != null && !response.notes.isEmpty();
    }

    /**
     * True only when no section holds a tracked rank; UploadStateListener uses it to decide when
     * to show or leave the empty state.
     */
    final boolean isIdle() {
        return uploadingIds.size() <= 0 && failedIds.size() <= 0 && completedIds.size() <= 0;
    }

    private boolean hasCompleted(ItemListUseCase.ItemListResponse response) {
        return response.timedEntries != null && !response.timedEntries.isEmpty();
    }

    private boolean hasFailed(ItemListUseCase.ItemListResponse response) {
        return response.files != null && !response.files.isEmpty();
    }

    @Override
    public void onError(ApiException.ErrorCode errorCode, String errMsg) {
    }

    @Override
    public void start() {
        RequestSender sender = serviceLocator.get(RequestSender.class);
        // The listener travels with the request so later per-entry changes reach
        // UploadStateListener, while the full list arrives in onResult through this handler.
        ItemListUseCase.ItemListRequest request = new ItemListUseCase.ItemListRequest();
        request.listener = createListener();
        sender.execute(request, serviceLocator, this);
    }

    @Override
    public void retryUpload(int id) {
        Lifecycle lifecycle = serviceLocator.get(Lifecycle.class);
        // Retrying is skipped silently while there is no connection.
        if (!lifecycle.isConnected()) return;

        // Retry is sent as an ItemDeleteRequest carrying the row's rank as itemId, with no
        // response handler.
        ItemDeleteUseCase.ItemDeleteRequest request = new ItemDeleteUseCase.ItemDeleteRequest();
        request.itemId = id;
        RequestSender sender = serviceLocator.get(RequestSender.class);
        sender.execute(request, serviceLocator, null);
    }

    private ItemListUseCase.ItemListListener createListener() {
        return new UploadStateListener(this);
    }

    private void addUploadingItems(ItemListUseCase.ItemListResponse response, UploadsView uploadsView) {
        if (response.notes == null) return;

        if (response.notes.size() > 0) {
            uploadsView.showUploading();
        }

        for (ListEntry.CountedListEntry listEntry: response.notes) {
            // The rank set was just cleared by onResult, so this check only drops ranks repeated
            // within the same response.
            if (!uploadingIds.contains(listEntry.rank)) {
                uploadsView.addUploadingRow(toUploadingItem(listEntry));
                uploadingIds.add(listEntry.rank);
            }
        }
    }

    /**
     * Maps a counted entry to an uploading row. Rank becomes the id and key the name and icon
     * source; count is used both as progress and to choose the queued or uploading text.
     */
    UploadingFileInfo toUploadingItem(ListEntry.CountedListEntry countedEntry) {
        UploadingFileInfo itemInfo = new UploadingFileInfo();
        itemInfo.id = countedEntry.rank;
        itemInfo.name = countedEntry.key;
        itemInfo.details = describeStatus(countedEntry);
        itemInfo.progress = countedEntry.count;
        itemInfo.iconResId = iconResourceFor(itemInfo.name);
        return itemInfo;
    }

    private void addFailedItems(ItemListUseCase.ItemListResponse response, UploadsView uploadsView) {
        if (response.files == null) return;

        if (response.files.size() > 0) {
            uploadsView.showFailedUploads();
        }

        for (ListEntry.FileListEntry fileEntry: response.files) {
            if (!failedIds.contains(fileEntry.rank)) {
                uploadsView.addFailedRow(toFailedItem(fileEntry));
                failedIds.add(fileEntry.rank);
            }
        }
    }

    private void addCompletedItems(ItemListUseCase.ItemListResponse response, UploadsView uploadsView) {
        if (response.timedEntries == null) return;

        if (response.timedEntries.size() > 0) {
            uploadsView.showRecentUploads();
        }

        // Completed entries are not checked against completedIds, so every call adds each one.
        // onResult clears the list before this whenever any are present.
        for (ListEntry.TimedListEntry timeEntry: response.timedEntries) {
            uploadsView.addRecentRow(toCompletedItem(timeEntry));
            completedIds.add(timeEntry.rank);
        }
    }

    /**
     * Completed rows take their details from folderTitle, using the entry's label and timestamp
     * and the registered TimeFormatter; progress is left unset.
     */
    UploadFileInfo toCompletedItem(ListEntry.TimedListEntry timeEntry) {
        final TimeFormatter timeFormatter = serviceLocator.get(TimeFormatter.class);
        UploadFileInfo itemInfo = new UploadingFileInfo();
        itemInfo.id = timeEntry.rank;
        itemInfo.name = timeEntry.key;
        itemInfo.details = FileBrowserAdapter2.folderTitle(context, timeFormatter, timeEntry.label, timeEntry.timestamp);
        itemInfo.iconResId = iconResourceFor(itemInfo.name);
        return itemInfo;
    }

    /**
     * Failed rows show the text from describeFailure as details and, like completed rows, carry no
     * progress value.
     */
    UploadFileInfo toFailedItem(ListEntry.FileListEntry fileEntry) {
        UploadFileInfo itemInfo = new UploadingFileInfo();
        itemInfo.id = fileEntry.rank;
        itemInfo.name = fileEntry.key;
        itemInfo.details = describeFailure(fileEntry);
        itemInfo.iconResId = iconResourceFor(itemInfo.name);
        return itemInfo;
    }

}
