/*
 * Handles the back button on the login screen. With an empty back stack it clears the saved server
 * address, finishes the login activity and starts the supplied intent; otherwise it hides the
 * keyboard and pops back one screen.
 */
package com.melterio.MELTERIOMobile;

import android.content.Intent;
import android.view.View;

import app.transport.UserSettings;

class BackClickListener implements View.OnClickListener {
	final LoginFragment fragment;
	final Intent intent;

	BackClickListener(LoginFragment fragment, Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getFragmentManager().getBackStackEntryCount() == 0) {
			// Clear the last saved address
			UserSettings settings = (UserSettings) fragment.loginActivity.getServiceLocator().getService(UserSettings.class);
			settings.setServerAddress("");
			fragment.loginActivity.finish();
			fragment.startActivity(intent);
		} else {
			fragment.loginActivity.hideKeyboard();
			fragment.getFragmentManager().popBackStack();
		}
	}
}
