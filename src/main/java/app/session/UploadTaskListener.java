/*
 * Response callback for one upload id. Errors go to the manager's onUploadFailed. A result moves
 * the state from active to completed, clears its retry count, sends an ItemPinRequest through the
 * RequestSender, deletes any local copy, and then notifies the listener and observer.
 */
package app.session;

import app.upload.FileUploadTask;
import app.transport.RequestSender;
import app.transport.Requester;
import app.transport.TimeFormatter;
import app.transport.ViewController;
import app.usecase.items.ItemPinUseCase;

class UploadTaskListener extends Requester.ResponseCallback<FileUploadTask.UploadResult> {

    private void notifyStarted(UploadManager.UploadState info) {
        RequestSender sender = manager.serviceRegistry.get(RequestSender.class);
        ItemPinUseCase.ItemPinRequest request = new ItemPinUseCase.ItemPinRequest();
        request.filter = info;
        // The upload state itself serves as the request filter, and the null callback means the
        // pin result is not observed here.
        sender.execute(request, this.manager.serviceRegistry, null);

    }
    final UploadManager manager;
    final int id;
    final TimeFormatter formatter;
    final FileUploadTask.UploadParams params;

    UploadTaskListener(UploadManager manager, int id, TimeFormatter formatter, FileUploadTask.UploadParams params) {
        this.manager = manager;
        this.id = id;
        this.formatter = formatter;
        this.params = params;
    }

    @Override
    public void onError(ApiException.ErrorCode errorCode, String errorMessage) {
        manager.onUploadFailed(errorCode, errorMessage, id);
    }

    @Override
    public void onResult(FileUploadTask.UploadResult data) {

        // Expects the upload to still be active; the completion time set next becomes the status
        // entry's timestamp.
        UploadManager.UploadState info = manager.activeUploads.remove(id);
        manager.retryCounts.remove(id);
        info.startTime = formatter.now();
        manager.completedUploads.put(id, info);

        notifyStarted(info);

        // delete file
        manager.deleteLocalCopy(info);

        // report
        if (manager.listener != null) manager.listener.onTimedEntryAdded(manager.buildStatusInfo(info));

        // Foreground mode ends when this was the last active upload.
        if(manager.activeUploads.size() == 0) {
            manager.serviceRegistry.get(ViewController.class).stopForeground();
        }

        if(manager.observer != null) {
            manager.observer.onUploadsProgress(manager.activeUploads, manager.failedUploads);
            // contentType holds the destination path that prepareUploadInfo stored there.
            manager.observer.onUploadFinished(params.contentType);
        }



    }

}
