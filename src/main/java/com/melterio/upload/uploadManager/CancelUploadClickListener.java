/*
 * Forwards a tap on an uploading row's cancel button to cancelUpload on the activity's current
 * presenter, passing that row's upload id.
 */
package com.melterio.upload.uploadManager;

import android.view.View;

class CancelUploadClickListener implements View.OnClickListener {

    final AddUploadingRowRunnable row;

    CancelUploadClickListener(AddUploadingRowRunnable addUploadingRowRunnable) {
        row = addUploadingRowRunnable;
    }

    @Override
    public void onClick(View v) {
        row.activity.presenter.cancelUpload(row.info.id);
    }
}
