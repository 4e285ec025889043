/*
 * Handles the reply to the rename request sent by CreatePresenterImpl.rename. Both outcomes first
 * call onLoadCancelled. An error of any code then reopens the folder dialog as NAME_CONFLICT with
 * the requested name, while success passes that name to onSearchQuery.
 */
package com.melterio.fileBrowser.create;

import app.session.ApiException.ErrorCode;
import app.transport.Requester.ResponseCallback;

class CreateFolderCallback extends ResponseCallback {

	final CreatePresenterImpl presenter;
	final String name;

	CreateFolderCallback(CreatePresenterImpl presenter, String name) {
		this.presenter = presenter;
		this.name = name;
	}

	@Override
	public void onError(ErrorCode errorCode, String error) {
		presenter.view.onLoadCancelled();
		presenter.view.showFolderDialog(CreateResult.NAME_CONFLICT, this.name);
	}

	@Override
	public void onResult(Object result) {
		presenter.view.onLoadCancelled();
		presenter.view.onSearchQuery(this.name);
	}

}
