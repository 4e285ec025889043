/*
 * Handles Next on the address screen: shows the mask and progress bar, builds the https address
 * from the fields and passes it to the activity's pendingCallback when one is set.
 */
package com.melterio.MELTERIOMobile;

import android.view.View;

class NextClickListener implements View.OnClickListener {
	final ServerAddressFragment fragment;

	NextClickListener(ServerAddressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.hideKeyboard();
		fragment.maskView.setVisibility(View.VISIBLE);
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.maskView.requestFocus();
		String serverAddress = fragment.buildServerAddress();
		if (fragment.activity.pendingCallback != null) {
			fragment.activity.pendingCallback.onServerAddress(serverAddress);
		}
	}
}
