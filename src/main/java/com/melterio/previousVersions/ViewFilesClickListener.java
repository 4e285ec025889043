/*
 * View-files row handler for public items: formats the version's size field as a month, day, year
 * and 12-hour time string, passes it to selectVersion in place of a path, then dismisses the
 * dialog.
 */
package com.melterio.previousVersions;

import android.view.View;

import java.text.SimpleDateFormat;

class ViewFilesClickListener implements View.OnClickListener {
	
	final VersionDetailFragment fragment;

	ViewFilesClickListener(VersionDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0) {
		// A new formatter is built on each click and uses the default locale.
		SimpleDateFormat versionSdf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
		String formattedDateInfo = versionSdf.format(fragment.version.size);
		fragment.actions.selectVersion(fragment.version, formattedDateInfo);
		fragment.dismiss();
	}
}
