package com.melterio.upload.externalUpload;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final ExternalUploadActivity activity;
    final String                 uploadPath;

    UploadClickListener(ExternalUploadActivity activity, String path) {
        this.activity = activity;
        uploadPath = path;
    }

    @Override
    public void onClick(View view) {
        // The name is read at click time so edits count. The path was fixed when the form was
        // built.
        String uploadName = activity.fileNameEdit.getText().toString();
        activity.startUpload(uploadPath, uploadName);
        // While the storage permission is being asked for, the screen stays until the answer.
        if (activity.permissionHandler.hasPermission(uploadPath)) activity.finish();
    }
}
