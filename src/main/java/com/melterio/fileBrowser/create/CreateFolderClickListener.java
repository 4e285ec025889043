package com.melterio.fileBrowser.create;

import android.view.View;

/**
 * Calls dismiss() before the presenter, in the same order as the other two menu listeners.
 */
class CreateFolderClickListener implements View.OnClickListener {

	final CreateItemFragment fragment;
	
	CreateFolderClickListener(CreateItemFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.dismiss();
		fragment.presenter.createFolder();
	}

}
