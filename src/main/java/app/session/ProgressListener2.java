/*
 * Progress callback bound to one upload id: it writes the byte counts into that upload's state in
 * the manager, then notifies the manager's listener and observer.
 */
package app.session;

import app.upload.FileUploadTask;
import app.transport.ViewController;

class ProgressListener2 implements FileUploadTask.ProgressListener {

    final UploadManager manager;
    final int id;

    ProgressListener2(UploadManager manager, int id) {
        this.manager = manager;
        this.id = id;
    }

    @Override
    public void onProgress(Long totalBytes, Long progress) {
        // The id is looked up in activeUploads, so the upload must still be active when progress
        // arrives.
        UploadManager.UploadState info = manager.activeUploads.get(id);
        info.bytesSent = progress;
        info.totalBytes = totalBytes;
        if (manager.listener != null) manager.listener.onNoteRemoved(manager.buildProgressInfo(info));

        if(manager.observer != null) {
            manager.observer.onUploadsProgress(manager.activeUploads, manager.failedUploads);
        }

        // Foreground mode stops once no upload remains active.
        if(manager.activeUploads.size() == 0) {
            manager.serviceRegistry.get(ViewController.class).stopForeground();
        }
    }
}
