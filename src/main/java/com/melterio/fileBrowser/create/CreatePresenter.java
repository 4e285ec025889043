/*
 * Actions the create menu and rename flow can trigger.
 */
package com.melterio.fileBrowser.create;

public interface CreatePresenter {
	void createFolder();
	
	void camera();
	
	void rename(String href, String name);

	void upload();
}
