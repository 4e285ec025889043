/*
 * Success listener that does nothing. The undelete dialog uses it so that a restore leaves the
 * pager and the current page unchanged.
 */
package com.melterio.preview;

import com.melterio.fileBrowser.delete.DeleteDialogHost;

class NoOpCompletionListener implements DeleteDialogHost.ActionSuccessListener {
        final PreviewActivity activity;

        NoOpCompletionListener(PreviewActivity previewActivity) {
            this.activity = previewActivity;
        }

        @Override
        public void onSuccess() {
        }
    }
