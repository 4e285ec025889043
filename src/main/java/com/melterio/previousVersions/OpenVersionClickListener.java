/*
 * Info-icon click handler in the versions list: forwards the row's entry and file path to the
 * adapter's presenter through showActions, rather than selectVersion as the whole-row handler
 * does.
 */
package com.melterio.previousVersions;

import android.view.View;

import app.browse.BrowseQuery.BrowseEntry;

class OpenVersionClickListener implements View.OnClickListener {
	
	final VersionsAdapter adapter;
	final BrowseEntry version;
	final String filePath;
	
	OpenVersionClickListener(VersionsAdapter adapter, BrowseEntry version, String filePath) {
		this.adapter = adapter;
		this.version = version;
		this.filePath = filePath;
	}
	
	@Override
	public void onClick(View arg0) {
		adapter.listener.showActions(version, filePath);
	}
}
