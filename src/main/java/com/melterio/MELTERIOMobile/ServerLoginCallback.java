/*
 * Handles the reply to loginWithAddress, choosing its path by whether credentials were carried.
 * With credentials, errors and the address check go to loginListener and the credentials are then
 * sent through the direct listener; without them it drives the view, going to the main screen for
 * a trusted address with a token and to the next step otherwise.
 */
package com.melterio.MELTERIOMobile;

import android.content.Intent;

import app.session3.SessionQuery;
import app.session.ApiException;
import app.transport.Requester;

class ServerLoginCallback extends Requester.ResponseCallback<SessionQuery.SessionResult> {
	final LoginController controller;
	final String username;
	final String password;
	final String token;

	ServerLoginCallback(LoginController controller, String username, String password, String token) {
		this.controller = controller;
		this.username = username;
		this.password = password;
		this.token = token;
	}

	@Override
	public void onError(ApiException.ErrorCode errorCode, String message) {
		if (controller.hasCredentials(username, password, token)) {
			controller.loginListener.onLoginError(errorCode, message);
		} else {
			controller.showError(errorCode, message);
		}
	}

	@Override
	public void onResult(SessionQuery.SessionResult result) {
		if (result == null) {
			controller.session.launchIntent((Intent) null);
		} else {
			// result is non-null here; a token makes the address valid, and the address-only path
			// also requires trusted.
			boolean validServerAddress = result != null && result.token != null;
			if (controller.hasCredentials(username, password, token)) {
				controller.loginListener.onAddressVerified(validServerAddress);
				// Login with the directly entered credentials
				controller.listeners.directLoginListener.onCredentials(username, password, token);
			} else {
				controller.session.setCredentialsListener(controller.listeners.directLoginListener);
				validServerAddress = validServerAddress && result.trusted;
				controller.viewListener.hideProgress();
				if (validServerAddress) {
					controller.session.goToMain();
				} else {
					controller.viewListener.showNextStep();
				}
			}
		}
	}
}
