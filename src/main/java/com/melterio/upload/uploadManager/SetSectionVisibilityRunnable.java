/*
 * Sets the visibility of one section, looked up by id in the activity's layout, to a View constant
 * such as VISIBLE or GONE. The activity posts it to the UI thread.
 */
package com.melterio.upload.uploadManager;

import android.view.ViewGroup;

class SetSectionVisibilityRunnable implements Runnable {
    final UploadsManagerActivity activity;
    final int viewId;
    final int visibility;

    SetSectionVisibilityRunnable(UploadsManagerActivity uploadsManagerActivity, int section, int setting) {
        activity = uploadsManagerActivity;viewId = section;visibility = setting;
    }

    @Override
    public void run() {
        // The id must name a ViewGroup in the activity's layout, or section is null here.
        ViewGroup section = activity.findViewById(viewId);
        section.setVisibility(visibility);
    }
}
