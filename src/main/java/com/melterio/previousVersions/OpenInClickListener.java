/*
 * Open-in row click handler: asks the detail fragment's presenter to open the shown version, then
 * dismisses the dialog.
 */
package com.melterio.previousVersions;

import android.view.View;

class OpenInClickListener implements View.OnClickListener {
	
	final VersionDetailFragment fragment;

	OpenInClickListener(VersionDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View arg0) {
		fragment.actions.openVersion(fragment.version);
		fragment.dismiss();
	}
}
