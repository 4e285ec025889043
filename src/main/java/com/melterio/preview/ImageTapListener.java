package com.melterio.preview;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Forwards a tap on an image page to the activity's onTap(); the zoomable image view keeps the
 * touch from the pager's gesture detector. The two coordinates are ignored.
 */
class ImageTapListener implements PhotoViewAttacher.OnViewTapListener {

    final ImagePreviewFragment owner;

    ImageTapListener(ImagePreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        owner.activity.onTap();
    }
}
