/*
 * Waits for the upload with one given href. When a broadcast's "upload_finished_href" extra
 * matches it, the receiver refreshes the controller without the flag and unregisters itself, so
 * any broadcast after that match is ignored.
 */
package com.melterio.fileBrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UploadFinishedReceiver extends BroadcastReceiver {

	final BrowserController owner;
	final String expectedHref;

	UploadFinishedReceiver(BrowserController owner, String href) {
		this.owner = owner;
		expectedHref = href;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String receivedHref = intent.getStringExtra("upload_finished_href");
		if (receivedHref.equals(expectedHref)) {
			owner.refresh(false);
			context.unregisterReceiver(this);
		}

	}
}
