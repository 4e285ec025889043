/*
 * On the UI thread, removes the row in the failed list whose view id equals the given upload id,
 * as set by AddFailedRowRunnable. An id that has no row is ignored.
 */
package com.melterio.upload.uploadManager;

import android.view.View;
import android.view.ViewGroup;

import pt.ptempresas.android.dvirtual360.R;

class RemoveFailedRowRunnable implements Runnable {
    final UploadsManagerActivity activity;
    final int rowId;

    RemoveFailedRowRunnable(UploadsManagerActivity uploadsManagerActivity, int id) {
        activity = uploadsManagerActivity;rowId = id;
    }

    @Override
    public void run() {
        ViewGroup section = activity.findViewById(R.id.uploadsManagerFailedUploads);
        ViewGroup list = section.findViewById(R.id.uploadsManagerFailedUploadsList);
        // Null when no row carries this id, for example when it was already removed or the list
        // was cleared.
        View row = list.findViewById(rowId);
        if (row != null) {
            list.removeView(row);
        }
    }
}
