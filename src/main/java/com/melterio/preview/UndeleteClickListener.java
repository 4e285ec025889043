/*
 * Restores an item through the presenter built in setupUndeleteButton. currentHref is read when
 * the user taps, so the restore targets whichever page is showing at that moment.
 */
package com.melterio.preview;

import android.view.View;

import app.session.SharedItem;
import com.melterio.fileBrowser.delete.DeleteActions;

/**
 * Runs the restore action on a bare SharedItem built for the current page.
 */
class UndeleteClickListener implements View.OnClickListener {
        final PreviewActivity activity;
        final DeleteActions dialog;

        UndeleteClickListener(PreviewActivity previewActivity, DeleteActions deleteActions) {
            this.activity = previewActivity;
            this.dialog = deleteActions;
        }

        @Override
        public void onClick(View v) {
            SharedItem item = new SharedItem();
            item.href = activity.currentHref;
            item.isPublic = false;
            dialog.restore(item);
        }
    }
