/*
 * Closes the upload screen without starting any upload when its cancel button is tapped.
 */
package com.melterio.upload.externalUpload;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ExternalUploadActivity activity;

    CancelClickListener(ExternalUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.finish();
    }
}
