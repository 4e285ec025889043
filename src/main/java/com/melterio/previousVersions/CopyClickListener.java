/*
 * Copy-row click handler: has the detail fragment's presenter copy the shown version under its
 * file name, then dismisses the dialog.
 */
package com.melterio.previousVersions;

import android.view.View;

class CopyClickListener implements View.OnClickListener {
	
	final VersionDetailFragment fragment;

	CopyClickListener(VersionDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View arg0) {
		fragment.actions.copyVersion(fragment.version, fragment.fileName);
		fragment.dismiss();
	}
}
