/*
 * Empties the uploading, recent and failed row lists on the UI thread. Each list is handled in the
 * same three steps: find the section, find its list inside it, then remove all of its children.
 * Section visibility is left unchanged; only the rows go.
 */
package com.melterio.upload.uploadManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pt.ptempresas.android.dvirtual360.R;

class ClearListsRunnable implements Runnable {
    final UploadsManagerActivity activity;

    ClearListsRunnable(UploadsManagerActivity uploadsManagerActivity) {
        activity = uploadsManagerActivity;
    }

    @Override
    public void run() {
        View section;
        ViewGroup container;
        LinearLayout list;

        section = activity.findViewById(R.id.uploadsManagerUploading);
        // Only the inner list is null-checked, so each section must exist in the activity's
        // layout.
        container = (ViewGroup) section;
        list = container.findViewById(R.id.uploadsManagerUploadingList);
        // An empty or missing list is skipped; otherwise every row is dropped in one call.
        if ((list != null) && (list.getChildCount() > 0)) {
            list.removeAllViews();
        }

        section = activity.findViewById(R.id.uploadsManagerRecentUploads);
        container = (ViewGroup) section;
        list = container.findViewById(R.id.uploadsManagerRecentUploadsList);
        if ((list != null) && (list.getChildCount() > 0)) {
            list.removeAllViews();
        }

        section = activity.findViewById(R.id.uploadsManagerFailedUploads);
        container = (ViewGroup) section;
        list = container.findViewById(R.id.uploadsManagerFailedUploadsList);
        if ((list != null) && (list.getChildCount() > 0)) {
            list.removeAllViews();
        }
    }
}
