/*
 * Sends an address from the server step to loginWithAddress with no credentials, so
 * ServerLoginCallback takes its address-only path.
 */
package com.melterio.MELTERIOMobile;

class ServerAddressListener implements LoginController.ServerListener {
	final LoginController.Listeners listeners;

	ServerAddressListener(LoginController.Listeners listeners) {
		this.listeners = listeners;
	}

	@Override
	public void onServerAddress(String address) {
		listeners.controller.loginWithAddress(address, null, null, null);
	}
}
