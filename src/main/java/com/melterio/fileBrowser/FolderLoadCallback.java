/*
 * Handles the response to a folder load started by BrowserController. Either outcome first
 * releases the reference held as "fileBrowser:" plus the token, clears the busy flag and resets
 * continuing. Errors go to owner.listener; a passphrase error leads to validateAccess, with this
 * callback kept by FolderChangeListener. A result either replaces the folder in owner.navigator
 * or, for a CONTINUE page, is appended to it.
 */
package com.melterio.fileBrowser;

import app.refcount.ReferenceTracker;
import app.session.ApiException;
import app.session.DefaultFolderInfo;
import app.session.FolderInfo;
import app.session.FolderState;
import app.transfer.TransferOp;
import app.transfer.ValidateOp;
import app.transport.Requester;

/**
 * Processing callback for browser's requests.
 */
class FolderLoadCallback extends Requester.ResponseCallback {

	final BrowserController owner;
	final ReferenceTracker session;
	final TransferOp.TransferParams request;
	final boolean finishOnSuccess;
	final boolean refreshing;

	FolderLoadCallback(BrowserController owner, ReferenceTracker session, TransferOp.TransferParams request, boolean refreshing, boolean finishOnSuccess) {
		this.owner = owner;
		this.session = session;
		this.request = request;
		this.refreshing = refreshing;
		this.finishOnSuccess = finishOnSuccess;
	}

	@Override
	public void onError(ApiException.ErrorCode error, String details) {
		session.release("fileBrowser:" + request.token);
		owner.navigator.setBusy(false);
		owner.continuing = false;
		if (error.equals(ApiException.ErrorCode.PASSPHRASE_REQUIRED)) {
			owner.listener.validateAccess(request.token,
				ValidateOp.ValidateStatus.VALID, new FolderChangeListener(
					this));
		} else if (error.equals(ApiException.ErrorCode
			.USER_PASSWORD_REQUIRED)) {
			owner.listener.showDirectory(request);
		} else {
			owner.listener.showError(error, details);
		}
	}

	@Override
	public void onResult(Object info) {
		session.release("fileBrowser:" + request.token);
		FolderState directory = owner.navigator;
		directory.setBusy(false);
		owner.continuing = false;

		TransferOp.TransferResult transferInfo = (TransferOp.TransferResult)info;
		FolderInfo folderInfo = transferInfo.handle;
		// A response with no folder handle shows the menu and stops.
		if (folderInfo == null) {
			owner.listener.showMenu();
			return;
		}

		// A DefaultFolderInfo is loaded and its path shown, skipping detail requests and paging.
		if (folderInfo instanceof DefaultFolderInfo) {
			owner.navigator.loadFrom(folderInfo);
			owner.listener.showMessage(folderInfo.path);
			return;
		}
		FolderInfo newer = owner.refreshed;
		// For full loads only, a cached copy of the same path wins when newer. Example: refreshed
		// modified 200 versus 100 here uses the cached copy.
		if (TransferOp.TransferStep.CONTINUE != request.cursor && newer != null
				&& newer.path.equals(folderInfo.path) && newer.modified > folderInfo.modified) {
			folderInfo = newer;
		}
		if (refreshing) {
			owner.listener.setPathState(owner.navigator.getRootName(), owner.navigator.hasTitle());
		}

		if (TransferOp.TransferStep.CONTINUE == request.cursor) {
			owner.navigator.appendPage(folderInfo);
		} else {
			owner.navigator.loadFrom(folderInfo);
		}
		String preview = request.locale;

		if (preview != null) {
			owner.requestDetails(preview);
		}

		// Appended pages pass null; full loads pass the navigator's count.
		Integer sliceIndex = TransferOp.TransferStep.CONTINUE == request.cursor
			? null : Integer.valueOf(owner.navigator.getCountForKey());
		boolean emptyFolder = folderInfo.children.size() == 0;
		owner.listener.showFile(
			request.token, folderInfo.name, emptyFolder, sliceIndex);

		if (finishOnSuccess) {
			owner.listener.showProgress();
		}
	}
}
