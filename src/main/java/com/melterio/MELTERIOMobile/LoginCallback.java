package com.melterio.MELTERIOMobile;

import app.register.RegisterQuery;
import app.session.ApiException;
import app.transport.Requester;

/**
 * Passes the registration reply to the optional loginListener and always to controller.session.
 */
class LoginCallback extends Requester.ResponseCallback<RegisterQuery.RegisterResult> {
	final LoginController controller;

	LoginCallback(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onError(ApiException.ErrorCode errorCode, String message) {
		// loginListener is optional, so a missing one skips only the notification.
		if (controller.loginListener != null) {
			controller.loginListener.onLoginError(errorCode, message);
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
