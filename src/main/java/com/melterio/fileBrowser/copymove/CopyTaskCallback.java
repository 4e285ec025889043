package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;
import app.action.transfer.TransferAction.TransferResult;
import app.session.ApiException;
import app.transport.Requester;

/**
 * Callback used in single item transfer operations
 */
class CopyTaskCallback extends Requester.ResponseCallback {
    final TransferPresenter presenter;
    final TransferMode operation;
    final String folder;
    final String name;
    final String[] names;

    /**
     * Constructor
     * @param presenter the transfer presenter
     * @param operation the transfer mode (copy, move, restore)
     * @param folder the folder href
     * @param name the name of the item
     * @param names the list of item hrefs
     */
    CopyTaskCallback(TransferPresenter presenter, TransferMode operation, String folder, String name, String[] names) {
        this.presenter = presenter;
        this.operation = operation;
        this.folder = folder;
        this.name = name;
        this.names = names;
    }

    @Override
    public void onError(ApiException.ErrorCode result, String msg) {
        // Progress is hidden before the error is reported, so the progress dialog is not left over
        // the message.
        super.onError(result, msg);
        presenter.view.hideProgress();
        presenter.view.showError(result, msg);
    }

    @Override
    public void onResult(Object o) {
        TransferResult response = (TransferResult) o;
        // Only the first source href is kept for the path entry, or null when names is empty. The
        // remote path becomes folder + "/" + name.
        presenter.runCopyTask(operation, response.data, presenter.createPathEntries(folder, name, names.length > 0 ? names[0] : null));
    }
}
