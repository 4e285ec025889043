/*
 * Deletes a temporary copy once its descriptor closes: onClose logs the path and removes it from
 * the file system holding the copy, whatever close error is passed in.
 */
package com.melterio.storage;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.session.Logger;
import storage.file.BaseFileSystem;

import java.io.IOException;

class CopyFileCleanupListener implements ParcelFileDescriptor.OnCloseListener {
    final CopyFileDescriptorProvider owner;
    final String path;
    final BaseFileSystem store;

    CopyFileCleanupListener(CopyFileDescriptorProvider owner, String path, BaseFileSystem store) {
        this.owner = owner;
        this.path = path;
        this.store = store;
    }

    @Override
    public void onClose(IOException e) {
        Logger.log(Log.INFO,
                "ParcelFileUtilsClearCopyFile",
                "File closed delete it " + path);
        store.deleteFile(path);
    }
}
