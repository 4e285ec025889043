/*
 * Offline path posted by LoginActivity.showOfflineMode. It opens FileBrowserActivity and then
 * finishes the login activity.
 */
package com.melterio.MELTERIOMobile;

import android.content.Intent;
import android.net.Uri;

import com.melterio.fileBrowser.FileBrowserActivity;

class OpenFileBrowserRunnable implements Runnable {

    final LoginActivity activity;

    OpenFileBrowserRunnable(LoginActivity activity_) {
        activity = activity_;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity.getApplicationContext(), FileBrowserActivity.class);
        // The login intent's data URI is passed on only when present, so the file browser receives
        // whatever the app was launched to open.
        if (activity.getIntent().getDataString() != null) {
            intent.setData(Uri.parse(activity.getIntent().getDataString()));
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
