/*
 * Opens the folder browser for the single-file form using request code 1, which
 * ExternalUploadActivity.onActivityResult handles. On Lollipop and later, the folder label
 * animates into the browser as a shared element.
 */
package com.melterio.upload.externalUpload;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity;

import pt.ptempresas.android.dvirtual360.R;

class SelectFolderClickListener implements View.OnClickListener {
    final ExternalUploadActivity activity;

    SelectFolderClickListener(ExternalUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stores the typed name before leaving, so handleIntent keeps it instead of the stream's
        // name when the screen resumes.
        activity.uploadName = activity.fileNameEdit.getText().toString();
        String title = activity.getString(R.string.extUpUpload);
        String text = activity.getString(R.string.extUpSelectFolder);
        // A count of 1 stands for the single file, and the current folderHref is the starting
        // folder.
        Intent i = FolderBrowserActivity.createSingleIntent(activity, title, text, 1, "externalUploadToFolderBrowser", activity.folderHref);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, activity.folderSwitcher, "externalUploadToFolderBrowser");
            activity.startActivityForResult(i, 1, options.toBundle());
        } else {
            activity.startActivityForResult(i, 1);
        }
    }
}
