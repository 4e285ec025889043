/*
 * Builds one row in the failed-uploads list on the UI thread from an UploadFileInfo, and wires the
 * row's retry button to the activity's presenter. The activity posts it through runOnUiThread. The
 * row's view id is set to the upload id, which is how RemoveFailedRowRunnable later finds the row
 * again.
 */
package com.melterio.upload.uploadManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

class AddFailedRowRunnable implements Runnable {

    final UploadsManagerActivity activity;
    final UploadFileInfo info;

    AddFailedRowRunnable(UploadsManagerActivity uploadsManagerActivity, UploadFileInfo uploadFileInfo) {
        activity = uploadsManagerActivity;
        info = uploadFileInfo;
    }

    @Override
    public void run() {
        ViewGroup section = activity.findViewById(R.id.uploadsManagerFailedUploads);
        LinearLayout list = section.findViewById(R.id.uploadsManagerFailedUploadsList);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the list as parent with attachToRoot false gives the row the list's layout
        // params without adding it yet; addView at the end appends it after any existing rows.
        View row = inflater.inflate(R.layout.uploads_manager_failed_uploads_row, list, false);
        // The view id equals the upload id; removal looks rows up by this id, so two rows with the
        // same id could not be told apart.
        row.setId(info.id);
        TextView name = row.findViewById(R.id.uploadsManagerFailedUploadsFileName);
        name.setText(info.name);
        TextView details = row.findViewById(R.id.uploadsManagerFailedUploadsFileDetails);
        details.setText(info.details);
        ImageView icon = row.findViewById(R.id.uploadsManagerFailedUploadsFileIcon);
        icon.setImageResource(info.iconResId);
        ImageButton retry = row.findViewById(R.id.uploadsManagerFailedUploadsRetry);
        // The listener keeps this runnable and reads activity and info only on a tap, so it uses
        // whichever presenter the activity holds at that moment.
        retry.setOnClickListener(new RetryClickListener(this));
        list.addView(row);
    }
}
