/*
 * Passes the item captured when the link button was set up to the item-info handler, which manages
 * that item's public link.
 */
package com.melterio.preview;

import android.view.View;

import app.session.SharedItem;

class LinkClickListener implements View.OnClickListener {
        final PreviewActivity activity;
        final SharedItem file;

        LinkClickListener(PreviewActivity previewActivity, SharedItem sharedItem) {
            this.activity = previewActivity;
            this.file = sharedItem;
        }

        @Override
        public void onClick(View view) {
            activity.itemInfo.managePublicLink(file);
        }
    }
