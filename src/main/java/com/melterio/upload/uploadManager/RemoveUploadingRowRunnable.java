/*
 * On the UI thread, removes the row in the uploading list whose view id equals the given upload
 * id, as set by AddUploadingRowRunnable. An id that matches no row is ignored.
 */
package com.melterio.upload.uploadManager;

import android.view.View;
import android.view.ViewGroup;

import pt.ptempresas.android.dvirtual360.R;

class RemoveUploadingRowRunnable implements Runnable {

    final UploadsManagerActivity activity;
    final int rowId;

    RemoveUploadingRowRunnable(UploadsManagerActivity uploadsManagerActivity, int id) {
        activity = uploadsManagerActivity;
        rowId = id;
    }

    @Override
    public void run() {
        ViewGroup section = activity.findViewById(R.id.uploadsManagerUploading);
        ViewGroup list = section.findViewById(R.id.uploadsManagerUploadingList);
        // Null when the row was never added or was already removed or cleared.
        View row = list.findViewById(rowId);
        if (row != null) {
            list.removeView(row);
        }
    }
}
