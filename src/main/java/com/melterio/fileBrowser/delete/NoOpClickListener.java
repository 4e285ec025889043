/*
 * Click handler for the undo button on delete toasts; it holds its DeleteViewImpl but does nothing
 * on click.
 */
package com.melterio.fileBrowser.delete;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

	final DeleteViewImpl owner;

	NoOpClickListener(DeleteViewImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// the undo action does nothing
	}

}
