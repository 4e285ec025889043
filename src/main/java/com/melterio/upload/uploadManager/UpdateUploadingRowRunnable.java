/*
 * Refreshes the details text and progress bar of an existing uploading row on the UI thread,
 * finding the row by the upload id used as its view id. Name and icon keep the values set when the
 * row was added. If no row has that id, the update is dropped rather than adding a row.
 */
package com.melterio.upload.uploadManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

class UpdateUploadingRowRunnable implements Runnable {

    final UploadsManagerActivity activity;
    final UploadingFileInfo info;

    UpdateUploadingRowRunnable(UploadsManagerActivity uploadsManagerActivity, UploadingFileInfo uploadingFileInfo) {
        activity = uploadsManagerActivity;
        info = uploadingFileInfo;
    }

    @Override
    public void run() {
        View section;
        ViewGroup container;
        ViewGroup list;
        View row;

        section = activity.findViewById(R.id.uploadsManagerUploading);
        container = (ViewGroup) section;
        list = container.findViewById(R.id.uploadsManagerUploadingList);
        // Searches only the uploading list, so a failed or recent row with the same id is not
        // touched.
        row = list.findViewById(info.id);
        // Null when AddUploadingRowRunnable has not run for this id or the row was removed; the
        // update is then lost.
        if (row != null) {
            TextView details = row.findViewById(R.id.uploadsManagerUploadingFileDetails);
            details.setText(info.details);
            ProgressBar progressBar = row.findViewById(R.id.uploadsManagerUploadingProgress);
            progressBar.setProgress(info.progress);
        }
    }
}
