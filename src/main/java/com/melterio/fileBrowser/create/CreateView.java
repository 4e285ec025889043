/*
 * Callbacks that the create presenter and CreateFolderCallback make on the screen.
 */
package com.melterio.fileBrowser.create;

public interface CreateView {
	void onOpenDocumentRequested();
	
	void onCameraRequested();

	void onRefreshRequested();
	
	void onLoadCancelled();

	void showFolderDialog(CreateResult ok, String name);

    void onSearchQuery(String text);

}
