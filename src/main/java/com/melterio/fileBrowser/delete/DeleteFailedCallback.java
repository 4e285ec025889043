/*
 * Handles the submit reply for a delete. An error closes the progress and shows the error. A
 * result hands its task metadata to DeletePresenter.trackTask and removes the first path from the
 * Registry.
 */
package com.melterio.fileBrowser.delete;

import app.action.submit.SubmitAction.SubmitResult;
import app.session.ApiException.ErrorCode;
import app.session.FileMetadata;
import app.transport.Registry;
import app.transport.Requester.ResponseCallback;

class DeleteFailedCallback extends ResponseCallback {

	final DeletePresenter presenter;
	final String path;

	DeleteFailedCallback(DeletePresenter deletePresenter, String path) {
		this.presenter = deletePresenter;
		this.path = path;
	}

	@Override
	public void onError(ErrorCode errorCode, String error) {
		this.presenter.view.hideProgress();
		this.presenter.view.showError(errorCode, error);
	}

	@Override
	public void onResult(Object result) {
		SubmitResult deleteResult = (SubmitResult) result;
		FileMetadata taskMetaData = deleteResult.data;

		// The progress stays open here; the task listener closes it when the task reports back.
		this.presenter.trackTask(taskMetaData);

		Registry registry = this.presenter.context.get(Registry.class);
		registry.remove(path);
	}

}
