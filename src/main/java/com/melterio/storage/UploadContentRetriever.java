package com.melterio.storage;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import storage.file.FileSystemManager;
import storage.file.SerializedFileSystem;
import app.transport.ViewController;
import app.transport.Channel.ChannelListener;

/**
 * Runs after a written file's bytes have been copied into storage. onCopied records the size in
 * the file's metadata in file system 0, creating metadata from the path if none exists, and then
 * asks the ViewController to start the upload.
 */
public class UploadContentRetriever implements ChannelListener {
    private final ServiceRegistry serviceRegistry;
    private final String path;

    public UploadContentRetriever(ServiceRegistry serviceRegistry, String path) {
        this.serviceRegistry = serviceRegistry;
        this.path = path;
    }

    /**
     * For a new item with path "/Personal/a.txt", href stays "/Personal/a.txt" and token becomes
     * "a.txt"; the size always overwrites expiresAt.
     */
    private SharedItem fillParams(long size, SharedItem item) {
        if (item == null) {
            item = new SharedItem();
            item.isPublic = false;
            item.href = path;
            var parts = item.href.split("/");
            item.token = parts[parts.length - 1];
        }

        item.expiresAt = size;
        return item;
    }

    /**
     * A failed metadata load or save is only logged; onCopied still starts the upload afterwards.
     */
    private void retrieveUpload(long size, SerializedFileSystem fs) {
        try {
            var item = fs.loadMetaData(path);
            var updated = fillParams(size, item);
            fs.saveMetaData(path, updated);
        } catch (ApiException exception) {
            Logger.log(Log.INFO, "UploadContentParamsRetriever",
                "Failed to get content input stream " + exception.getCause().toString());
        }
    }

    /**
     * The first argument is passed through as given, and the second is the field without its
     * leading "/": "/Personal/a.txt" becomes "Personal/a.txt".
     */
    private void updatePath(String path) {
        var fixedPath = this.path.startsWith("/") ? this.path.substring(1) : this.path;
        var viewController = serviceRegistry.get(ViewController.class);
        viewController.startUpload(path, fixedPath);
    }

    @Override
    public void onCopied(long size) {
        var broker = serviceRegistry.get(FileSystemManager.class);
        retrieveUpload(size, (SerializedFileSystem) broker.getFileSystem(0));
        // onCopied passes the field, so both upload arguments come from the same path.
        updatePath(path);
    }
}
