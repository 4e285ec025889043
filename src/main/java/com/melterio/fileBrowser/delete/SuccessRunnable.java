/*
 * Carries an error code and message to the UI thread. DeleteDialogs.showError posts it there, and
 * on running it calls the activity's showError.
 */
package com.melterio.fileBrowser.delete;

import app.session.ApiException.ErrorCode;

class SuccessRunnable implements Runnable {
	
	final DeleteDialogs dialogs;
	final ErrorCode errorCode;
	final String message;
	
	SuccessRunnable(DeleteDialogs dialogs, ErrorCode errorCode, String message) {
		this.dialogs = dialogs;
		this.errorCode = errorCode;
		this.message = message;
	}

	@Override
	public void run() {
		this.dialogs.activity.showError(this.errorCode, this.message);
	}

}
