/*
 * Opens the previous versions of the deleted item captured when setupDeleteButton ran, through the
 * item-info handler.
 */
package com.melterio.preview;

import android.view.View;

import app.session.SharedItem;

class VersionsClickListener implements View.OnClickListener {
        final PreviewActivity activity;
        final SharedItem item;

        VersionsClickListener(PreviewActivity previewActivity, SharedItem sharedItem) {
            this.activity = previewActivity;
            this.item = sharedItem;
        }

        @Override
        public void onClick(View v) {
            activity.itemInfo.openPreviousVersions(this.item);
        }
    }
