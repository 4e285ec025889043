/*
 * Adds a row for an upload in progress to the uploading list on the UI thread, with name, details,
 * progress bar, icon and a cancel button. The row's view id is set to the upload id.
 * UpdateUploadingRowRunnable and RemoveUploadingRowRunnable rely on that id to find the row later,
 * so later progress updates and removal both depend on this step having run first.
 */
package com.melterio.upload.uploadManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

class AddUploadingRowRunnable implements Runnable {

    final UploadsManagerActivity activity;
    final UploadingFileInfo info;

    AddUploadingRowRunnable(UploadsManagerActivity uploadsManagerActivity, UploadingFileInfo uploadingFileInfo) {
        activity = uploadsManagerActivity;
        info = uploadingFileInfo;
    }

    @Override
    public void run() {
        ViewGroup section = activity.findViewById(R.id.uploadsManagerUploading);
        LinearLayout list = section.findViewById(R.id.uploadsManagerUploadingList);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.uploads_manager_uploading_row, list, false);
        // Without this id, later updates and removal by upload id would find no row and do
        // nothing.
        row.setId(info.id);
        TextView name = row.findViewById(R.id.uploadsManagerUploadingFileName);
        name.setText(info.name);
        TextView details = row.findViewById(R.id.uploadsManagerUploadingFileDetails);
        details.setText(info.details);
        ProgressBar progressBar = row.findViewById(R.id.uploadsManagerUploadingProgress);
        // The bar's range comes from the row layout; ProgressBar clamps a value outside it to the
        // nearest end.
        progressBar.setProgress(info.progress);
        ImageView icon = row.findViewById(R.id.uploadsManagerUploadingFileIcon);
        icon.setImageResource(info.iconResId);
        ImageButton cancel = row.findViewById(R.id.uploadsManagerUploadingCancel);
        // The listener reads the upload id from this runnable's info when tapped.
        cancel.setOnClickListener(new CancelUploadClickListener(this));
        list.addView(row);
    }
}
