/*
 * Forwards a tap on a failed row's retry button to retryUpload on the activity's current
 * presenter, passing that row's upload id.
 */
package com.melterio.upload.uploadManager;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final AddFailedRowRunnable row;

    RetryClickListener(AddFailedRowRunnable addFailedRowRunnable) {
        row = addFailedRowRunnable;
    }


    @Override
    public void onClick(View v) {
        row.activity.presenter.retryUpload(row.info.id);
    }
}
