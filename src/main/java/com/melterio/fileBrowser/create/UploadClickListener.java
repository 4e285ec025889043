package com.melterio.fileBrowser.create;

import android.view.View;

/**
 * Calls dismiss() before the presenter, in the same order as the other two menu listeners.
 */
class UploadClickListener implements View.OnClickListener {

	final CreateItemFragment fragment;
	
	UploadClickListener(CreateItemFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.dismiss();
		fragment.presenter.upload();
	}

}
