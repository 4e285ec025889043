package com.melterio.fileBrowser.delete;

import app.fetch.FetchQuery.FetchResult;
import app.session.ApiException.ErrorCode;
import app.session.FileMetadata;
import app.transport.Requester.ResponseCallback;

/**
 * The fetched task is tracked the same way as a delete; an error closes the progress and shows.
 */
class DeleteRestoreCallback extends ResponseCallback {

	final DeletePresenter presenter;

	DeleteRestoreCallback(DeletePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onError(ErrorCode errorCode, String error) {
		this.presenter.view.hideProgress();
		this.presenter.view.showError(errorCode, error);
	}

	@Override
	public void onResult(Object result) {
		FileMetadata taskMetaData = ((FetchResult) result).result;

		this.presenter.trackTask(taskMetaData);
	}

}
