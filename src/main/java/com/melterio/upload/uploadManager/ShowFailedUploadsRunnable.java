/*
 * Makes the failed-uploads section visible on the UI thread and attaches the clear-all button's
 * listener. Each call sets a fresh ClearAllClickListener, replacing the earlier one, so repeated
 * calls still leave one handler on the button.
 */
package com.melterio.upload.uploadManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pt.ptempresas.android.dvirtual360.R;

class ShowFailedUploadsRunnable implements Runnable {
    final UploadsManagerActivity activity;

    ShowFailedUploadsRunnable(UploadsManagerActivity uploadsManagerActivity) {
        activity = uploadsManagerActivity;
    }

    @Override
    public void run() {
        ViewGroup section = activity.findViewById(R.id.uploadsManagerFailedUploads);
        section.setVisibility(View.VISIBLE);
        ImageButton clearAll = section.findViewById(R.id.uploadsManagerFailedUploadsClearAll);
        // The listener keeps this runnable to reach the activity's presenter when tapped.
        clearAll.setOnClickListener(new ClearAllClickListener(this));
    }
}
