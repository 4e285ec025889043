/*
 * Starts one upload from a source path to a target name. The upload starts at once when the
 * registry reports permission for the path; otherwise the registry asks for permission and keeps
 * an UploadPermissionCallback that starts the same upload later.
 */
package com.melterio.upload.externalUpload;

import app.transport.CallbackRegistry;
import app.transport.ViewController;

public class ExternalFileUploader {

    // Implemented by callers that start uploads; declares no callbacks.
    public interface UploadListener {
    }

    public void upload(String path, String name, final ViewController dataSource, CallbackRegistry callbackRegistry, UploadListener listener) {

        boolean haveStoragePermission = callbackRegistry.hasPermission(path);
        if (!haveStoragePermission) {
            callbackRegistry.requestPermission(path, new UploadPermissionCallback(this, dataSource, path, name));
        } else {
            dataSource.startUpload(path, name);
        }
    }
}
