package com.melterio.fileBrowser.rename;

import app.item.ItemQuery;
import app.session.ApiException;
import app.session.FileMetadata;
import app.transport.Registry;
import app.transport.Requester;

/**
 * Handles the server reply to the rename request. path is the parent folder, which is marked
 * changed after success.
 */
class RenameTaskCallback extends Requester.ResponseCallback {

    final RenameController controller;
    final String path;

    RenameTaskCallback(RenameController controller, String path) {
        this.controller = controller;
        this.path = path;
    }

    /**
     * Called when the command failed to execute.
     *
     * @param errorCode  The reported error code.
     * @param httpStatus Details of the error.
     */
    @Override
    public void onError(ApiException.ErrorCode errorCode, String httpStatus) {
        // Progress is hidden first, and hideProgress also runs the manager's completion callback.
        controller.view.hideProgress();
        controller.view.showError(errorCode, httpStatus);
    }

    /**
     * Called when the command executed successfully and returned information.
     *
     * @param result The retrieved data.
     */
    @Override
    public void onResult(Object result) {
        // The result must be an ItemQuery.ItemResult, otherwise the cast throws
        // ClassCastException.
        FileMetadata fileDetails = ((ItemQuery.ItemResult) result).result;
        // Success only starts a follow-up fetch. Progress stays up until RenameTaskListener
        // handles that fetch.
        controller.fetchDetails(fileDetails);
        controller.context.get(Registry.class)
                          .markRemoved(path);
    }
}
