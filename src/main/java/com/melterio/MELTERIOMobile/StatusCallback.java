/*
 * Handles the account reply from startSession: an error is shown on the session handler passed in
 * at construction, while a successful result is ignored.
 */
package com.melterio.MELTERIOMobile;

import app.account.AccountOp;
import app.session.ApiException;
import app.transport.Requester;

class StatusCallback extends Requester.ResponseCallback<AccountOp.AccountResult> {
	final LoginController controller;
	final LoginController.SessionHandler session;

	StatusCallback(LoginController controller, LoginController.SessionHandler session) {
		this.controller = controller;
		this.session = session;
	}

	@Override
	public void onError(ApiException.ErrorCode errorCode, String message) {
		session.showLoginError(errorCode, message);
	}

	@Override
	public void onResult(AccountOp.AccountResult result) {
	}
}
