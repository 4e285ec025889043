/*
 * Turns create actions into view calls; only rename talks to the server.
 */
package com.melterio.fileBrowser.create;

import app.action.rename.RenameAction.RenameRequest;
import app.session.ServiceRegistry;

public class CreatePresenterImpl extends PresenterBase<CreateView> implements CreatePresenter {

	public CreatePresenterImpl(ServiceRegistry context, CreateView view) {
		super(context, view);
	}

	@Override
	public void upload() {
		this.view.onOpenDocumentRequested();
	}

	@Override
	public void rename(String oldPath, String text) {
		// onRefreshRequested is called before the request is sent; CreateFolderCallback later ends
		// it with onLoadCancelled whether the rename succeeds or fails.
		this.view.onRefreshRequested();
		RenameRequest renameRequest = new RenameRequest();
		renameRequest.to = text;
		renameRequest.from = oldPath;

		this.api.execute(renameRequest, this.context, new CreateFolderCallback(this, text));
	}
	
	@Override
	public void camera() {
		this.view.onCameraRequested();
	}

	@Override
	public void createFolder() {
		// OK with no name opens a fresh folder dialog, unlike the NAME_CONFLICT retry.
		this.view.showFolderDialog(CreateResult.OK, null);
	}

}
