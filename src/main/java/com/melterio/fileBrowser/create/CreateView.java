package com.melterio.fileBrowser.create;

public interface CreateView {
	void openUploadPicker();
	
	void openCamera();

	void showProgress();
	
	void hideProgress();

	/**
	 * name is null for OK from createFolder, and the requested name for rename results.
	 */
	void showResult(CreateResult ok, String name);

    void onCreated(String text);

}
