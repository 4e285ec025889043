/*
 * Restore-row click handler: asks the detail fragment's presenter to restore the shown version,
 * then dismisses the dialog.
 */
package com.melterio.previousVersions;

import android.view.View;

class RestoreClickListener2 implements View.OnClickListener {
	
	final VersionDetailFragment fragment;

	RestoreClickListener2(VersionDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View arg0) {
		fragment.actions.restoreVersion(fragment.version);
		fragment.dismiss();
	}
}
