/*
 * Holds one upload's arguments so StoragePermissionHandler can start it later, after a grant or in
 * queue order. Only dataSource, path and name are read, so owner may be null.
 */
package com.melterio.upload.externalUpload;

import app.transport.CallbackRegistry;
import app.transport.ViewController;

class UploadPermissionCallback implements CallbackRegistry.Completion {
    final ExternalFileUploader owner;
    final ViewController dataSource;
    final String path;
    final String name;

    UploadPermissionCallback(ExternalFileUploader owner, ViewController dataSource, String path, String name) {
        this.owner = owner;
        this.dataSource = dataSource;
        this.path = path;
        this.name = name;
    }

    @Override
    public void onComplete() {
        dataSource.startUpload(path, name);
    }
}
