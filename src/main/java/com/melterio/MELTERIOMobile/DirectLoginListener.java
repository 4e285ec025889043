/*
 * Sends entered credentials straight to the controller's registration request, without re-checking
 * a server address as TokenLoginListener does.
 */
package com.melterio.MELTERIOMobile;

class DirectLoginListener implements LoginController.CredentialsListener {
	final LoginController.Listeners listeners;

	DirectLoginListener(LoginController.Listeners listeners) {
		this.listeners = listeners;
	}

	@Override
	public void onCredentials(String username, String password, String token) {
		listeners.controller.loginWithCredentials(username, password, token);
	}
}
