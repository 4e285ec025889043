/*
 * Handles the server reply to a batch transfer request. On error it hides progress and shows the
 * error. On success it hands the returned task data to the presenter to queue and watch, together
 * with the request's mode and the same item list.
 */
package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferRequest;
import app.action.transfer.TransferAction.TransferResult;
import app.session.ApiException;
import app.session.FilePaths;
import app.transport.Requester;

import java.util.List;

class BatchMoveCallback extends Requester.ResponseCallback {
    final TransferPresenter presenter;
    final TransferRequest batch;
    final List<FilePaths> items;

    BatchMoveCallback(TransferPresenter presenter, TransferRequest batch, List<FilePaths> items) {
        this.presenter = presenter;
        this.batch = batch;
        this.items = items;
    }

    @Override
    public void onError(ApiException.ErrorCode result, String msg) {
        super.onError(result, msg);
        presenter.view.hideProgress();
        presenter.view.showError(result, msg);
    }

    @Override
    public void onResult(Object o) {
        // The cast expects a TransferResult reply; any other reply type would throw
        // ClassCastException before the copy task is queued.
        TransferResult result = (TransferResult) o;

        presenter.runCopyTask(batch.mode, result.data, items);
    }
}
