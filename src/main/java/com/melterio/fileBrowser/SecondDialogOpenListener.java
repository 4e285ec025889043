/*
 * Calls onNewItem on the activity's fragment for each tap, as DialogOpenListener does; the
 * fragment is read at click time, not at construction.
 */
package com.melterio.fileBrowser;

import android.view.View;

class SecondDialogOpenListener implements View.OnClickListener {
	final FileBrowserActivity activity;

	SecondDialogOpenListener(final FileBrowserActivity fileBrowserActivity) {
		activity = fileBrowserActivity;
	}

	@Override
	public void onClick(final View v) {
		activity.fragment.onNewItem();
	}
}
