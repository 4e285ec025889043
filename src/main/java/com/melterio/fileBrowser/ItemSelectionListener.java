/*
 * Handles a lookup response by casting it to LookupOp.LookupResult and opening the returned path
 * through the owning controller.
 */
package com.melterio.fileBrowser;

import app.lookup.LookupOp;
import app.transport.Requester;

class ItemSelectionListener extends Requester.ResponseCallback {

	final BrowserController owner;

	ItemSelectionListener(BrowserController owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Object response) {
		String path = ((LookupOp.LookupResult) response).value;
		owner.openFile(path);
	}
}
