/*
 * Click listener that passes each tap to the activity's fragment through onNewItem; it keeps no
 * state of its own.
 */
package com.melterio.fileBrowser;

import android.view.View;

class DialogOpenListener implements android.view.View.OnClickListener {
	final FileBrowserActivity activity;

	DialogOpenListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		activity.fragment.onNewItem();
	}
}
