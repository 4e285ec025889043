/*
 * Handles the personal transfer reply from startSession, storing as home folder the href of the
 * first child that is public and has a Personal recipient.
 */
package com.melterio.MELTERIOMobile;

import app.transfer.TransferOp;
import app.session.SharedItem;
import app.transport.Requester;
import app.transport.UserSettings;

class PersonalSettingsCallback extends Requester.ResponseCallback<TransferOp.TransferResult> {
	final LoginController controller;

	PersonalSettingsCallback(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onResult(TransferOp.TransferResult result) {
		for (SharedItem item : result.handle.children) {
			if (item.isPublic && item.recipient.type.equals("Personal")) {
				UserSettings settings = (UserSettings) controller.services.getService(UserSettings.class);
				settings.setHomeFolder(item.href);
				// Stops at the first match, so later matches never overwrite it; with no match the
				// setting is left unchanged.
				break;
			}
		}
	}
}
