/*
 * Callback that discards its result; the controller passes it with the device tag request in
 * attachSession.
 */
package com.melterio.MELTERIOMobile;

import app.transport.Requester;

class EmptyCallback extends Requester.ResponseCallback {
	final LoginController controller;

	EmptyCallback(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onResult(Object o) {

	}
}
