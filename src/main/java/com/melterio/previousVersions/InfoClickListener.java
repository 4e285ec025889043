/*
 * Whole-row click handler in the versions list: forwards the captured entry and string to the
 * adapter's presenter through selectVersion.
 */
package com.melterio.previousVersions;

import android.view.View;

import app.browse.BrowseQuery.BrowseEntry;

class InfoClickListener implements View.OnClickListener {
	
	final VersionsAdapter adapter;
	final BrowseEntry version;
	/**
	 * The adapter passes the row's formatted date here, not a path.
	 */
	final String filePath;

	InfoClickListener(VersionsAdapter adapter, BrowseEntry version, String filePath) {
		this.adapter = adapter;
		this.version = version;
		this.filePath = filePath;
	}
	
	@Override
	public void onClick(View arg0) {
		adapter.listener.selectVersion(version, filePath);
	}
}
