/*
 * Click listener that treats a tap on its view exactly like the back key, by calling the
 * activity's onBackPressed.
 */
package com.melterio.fileBrowser;

import android.view.View;

class BackPressListener implements android.view.View.OnClickListener {
	final FileBrowserActivity activity;

	BackPressListener(final FileBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public void onClick(final View v) {
		activity.onBackPressed();
	}
}
