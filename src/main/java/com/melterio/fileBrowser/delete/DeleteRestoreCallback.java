package com.melterio.fileBrowser.delete;

import app.fetch.FetchQuery.FetchResult;
import app.session.FileMetadata;
import app.transport.Requester.ResponseCallback;

/**
 * Handles only success. The fetched task is tracked the same way as a delete.
 */
class DeleteRestoreCallback extends ResponseCallback {

	final DeletePresenter presenter;

	DeleteRestoreCallback(DeletePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onResult(Object result) {
		FileMetadata taskMetaData = ((FetchResult) result).result;

		this.presenter.trackTask(taskMetaData);
	}

}
