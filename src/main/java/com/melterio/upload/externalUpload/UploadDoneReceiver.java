/*
 * Closes ExternalUploadActivity when a broadcast reports that a multi-file batch is done;
 * broadcasts without the done flag are ignored.
 */
package com.melterio.upload.externalUpload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UploadDoneReceiver extends BroadcastReceiver {
    final ExternalUploadActivity activity;

    UploadDoneReceiver(ExternalUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("done_upload", false)) {
            // Unregisters before finishing, since onActivityResult registered it once on this
            // activity.
            activity.unregisterReceiver(this);
            activity.finish();
        }
    }
}
