/*
 * Handles the answer to an access check started by BrowserController.fetchInfo, keeping the folder
 * path and the name that were checked. A VALID status loads that folder from its first page with
 * the checked name as the folder. Any other status goes to the listener's validateAccess, together
 * with an AuthResultListener that wraps this callback so the same path and name stay available.
 */
package com.melterio.fileBrowser;

import app.transfer.TransferOp.TransferParams;
import app.transfer.TransferOp.TransferStep;
import app.transfer.ValidateOp.ValidateResult;
import app.transfer.ValidateOp.ValidateStatus;
import app.transport.Requester.ResponseCallback;

class AccessCheckCallback extends ResponseCallback {

	final BrowserController browser;
	final String path, name;

	AccessCheckCallback(final BrowserController browser, final String path,
			final String name) {
		this.browser = browser;
		this.path = path;
		this.name = name;
	}

	@Override
	public void onResult(final Object o) {
		// The cast expects the Requester to deliver a ValidateResult for the ValidateParams
		// request sent by fetchInfo; any other object throws ClassCastException.
		final ValidateResult result = (ValidateResult) o;
		if (result.status == ValidateStatus.VALID) {
			final TransferParams params = new TransferParams();
			params.token = path;
			params.cursor = TransferStep.START;
			params.folder = name;
			browser.loadDirectory(params, false, false);
		} else {
			browser.listener.validateAccess(path, result.status, new AuthResultListener(this));
		}
	}

}
