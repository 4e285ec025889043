package com.melterio.fileBrowser.create;

import app.session.ApiException.ErrorCode;
import app.transport.Requester.ResponseCallback;

/**
 * Handles the rename response. Both paths hide progress first, and any error is shown as
 * NAME_CONFLICT.
 */
class CreateFolderCallback extends ResponseCallback {

	final CreatePresenterImpl presenter;
	final String name;

	CreateFolderCallback(CreatePresenterImpl presenter, String name) {
		this.presenter = presenter;
		this.name = name;
	}

	@Override
	public void onError(ErrorCode errorCode, String error) {
		presenter.view.hideProgress();
		presenter.view.showResult(CreateResult.NAME_CONFLICT, this.name);
	}

	@Override
	public void onSuccess(Object result) {
		presenter.view.hideProgress();
		presenter.view.onCreated(this.name);
	}

}
