package com.melterio.previousVersions;

import app.browse.BrowseQuery.BrowseEntry;

/**
 * What the versions list and the version action sheet ask of their screen.
 */
public interface VersionsPresenter {

	/**
	 * Browses the version; date is the version date as shown.
	 */
	void selectVersion(BrowseEntry version, String date);

	void showActions(BrowseEntry version, String filePath);

	void copyVersion(BrowseEntry version, String fileName);

	/**
	 * Opens the version in another app.
	 */
	void openVersion(BrowseEntry version);

	void restoreVersion(BrowseEntry version);
}
