package com.melterio.fileBrowser.create;

import app.action.rename.RenameAction.RenameRequest;
import app.session.ServiceRegistry;

public class CreatePresenterImpl extends PresenterBase<CreateView> implements CreatePresenter {

	public CreatePresenterImpl(ServiceRegistry context, CreateView view) {
		super(context, view);
	}

	@Override
	public void upload() {
		this.view.openUploadPicker();
	}

	@Override
	public void rename(String oldPath, String text) {
		this.view.showProgress();
		RenameRequest renameRequest = new RenameRequest();
		renameRequest.to = text;
		renameRequest.from = oldPath;

		// The new name goes to the callback so both success and conflict can report it.
		this.api.send(renameRequest, this.context, new CreateFolderCallback(this, text));
	}
	
	@Override
	public void camera() {
		this.view.openCamera();
	}

	@Override
	public void createFolder() {
		// Sends no request. OK with a null name hands the next step to the view.
		this.view.showResult(CreateResult.OK, null);
	}

}
