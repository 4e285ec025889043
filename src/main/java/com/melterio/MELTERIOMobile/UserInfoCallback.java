/*
 * Handles the sign-in reply from attachSession: a logged-in user starts the session and sees
 * offline mode, otherwise the server listener is installed for the address step.
 */
package com.melterio.MELTERIOMobile;

import app.signin.SignInQuery;
import app.session.ApiException;
import app.transport.Requester;

class UserInfoCallback extends Requester.ResponseCallback<SignInQuery.SignInResult> {
	final LoginController controller;
	final LoginController.SessionHandler session;

	UserInfoCallback(LoginController controller, LoginController.SessionHandler session) {
		this.controller = controller;
		this.session = session;
	}

	@Override
	public void onError(ApiException.ErrorCode errorCode, String message) {
		// The INVALID_CREDENTIALS test is implied by the SIGNED_OFFLINE one, so only
		// SIGNED_OFFLINE shows offline mode; every other error installs the server listener, and
		// each error is then shown.
		if (ApiException.ErrorCode.INVALID_CREDENTIALS != errorCode
				&& ApiException.ErrorCode.SIGNED_OFFLINE == errorCode) {
			controller.session.showOfflineMode();
		} else {
			controller.session.setServerListener(controller.listeners.serverListener);
		}
		controller.session.showLoginError(errorCode, message);
	}

	@Override
	public void onResult(SignInQuery.SignInResult result) {
		if (result.loggedIn) {
			controller.startSession(session);
			controller.session.showOfflineMode();
		} else {
			if (result.server != null) {
				controller.session.showWarning();
			}
			controller.session.setServerListener(controller.listeners.serverListener);
		}
	}
}
