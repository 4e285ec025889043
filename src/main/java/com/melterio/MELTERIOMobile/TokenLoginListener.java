/*
 * Takes credentials from the session handler and logs in through the saved server address, so
 * loginWithAddress checks that address before ServerLoginCallback forwards the credentials.
 */
package com.melterio.MELTERIOMobile;

import app.transport.UserSettings;

class TokenLoginListener implements LoginController.CredentialsListener {
	final LoginController.Listeners listeners;

	TokenLoginListener(LoginController.Listeners listeners) {
		this.listeners = listeners;
	}

	@Override
	public void onCredentials(String username, String password, String token) {
		UserSettings settings = (UserSettings) listeners.controller.services.getService(UserSettings.class);
		String host = settings.getServerAddress();
		listeners.controller.loginWithAddress(host, username, password, token);
	}
}
