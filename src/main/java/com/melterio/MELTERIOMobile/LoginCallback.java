package com.melterio.MELTERIOMobile;

import app.register.RegisterQuery;
import app.session.ApiException;
import app.transport.Requester;

/**
 * Passes the registration reply to the optional loginListener. A result always goes to
 * controller.session too, and an error goes there when no loginListener is set.
 */
class LoginCallback extends Requester.ResponseCallback<RegisterQuery.RegisterResult> {
	final LoginController controller;

	LoginCallback(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onError(ApiException.ErrorCode errorCode, String message) {
		// loginListener is optional; without one the session shows the error.
		if (controller.loginListener != null) {
			controller.loginListener.onLoginError(errorCode, message);
		} else {
			controller.session.showLoginError(errorCode, message);
		}
	}

	@Override
	public void onResult(RegisterQuery.RegisterResult result) {
		if (controller.loginListener != null) {
			controller.loginListener.onLoginSuccess(result);
		}
		// Assumes attachSession has already set controller.session.
		controller.session.onLoginResult(result);
	}
}
