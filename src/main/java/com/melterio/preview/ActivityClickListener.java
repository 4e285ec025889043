package com.melterio.preview;

import android.view.View;

/**
 * Forwards a tap on a PDF page to the activity's onTap() through the owner's activity field, which
 * must be set by the time of the click.
 */
class ActivityClickListener implements View.OnClickListener {

    final PreviewFragment owner;

    ActivityClickListener(PreviewFragment previewFragment) {
        this.owner = previewFragment;
    }

    @Override
    public void onClick(View v) {
        this.owner.activity.onTap();
    }
}
