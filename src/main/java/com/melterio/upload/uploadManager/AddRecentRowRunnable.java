/*
 * Appends one row to the recent-uploads list on the UI thread, filling in name, details and icon
 * from an UploadFileInfo. Unlike failed and uploading rows it gets no button. No single-row
 * removal is shown for it; ClearListsRunnable empties the list as a whole.
 */
package com.melterio.upload.uploadManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

class AddRecentRowRunnable implements Runnable {
    final UploadsManagerActivity activity;
    final UploadFileInfo info;

    AddRecentRowRunnable(UploadsManagerActivity uploadsManagerActivity, UploadFileInfo uploadFileInfo) {
        activity = uploadsManagerActivity;
        info = uploadFileInfo;
    }

    @Override
    public void run() {
        ViewGroup section = activity.findViewById(R.id.uploadsManagerRecentUploads);
        LinearLayout list = section.findViewById(R.id.uploadsManagerRecentUploadsList);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is passed as parent only for layout params; attachToRoot false leaves the
        // adding to addView below.
        View row = inflater.inflate(R.layout.uploads_manager_recent_uploads_row, list, false);
        // Keyed by upload id like the other row kinds.
        row.setId(info.id);
        TextView name = row.findViewById(R.id.uploadsManagerRecentUploadsFileName);
        name.setText(info.name);
        TextView details = row.findViewById(R.id.uploadsManagerRecentUploadsFileDetails);
        details.setText(info.details);
        ImageView icon = row.findViewById(R.id.uploadsManagerRecentUploadsFileIcon);
        icon.setImageResource(info.iconResId);
        list.addView(row);
    }
}
