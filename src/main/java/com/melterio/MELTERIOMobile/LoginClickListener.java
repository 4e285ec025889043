/*
 * Runs when the login button is tapped. It hides the keyboard, shows the mask and progress bar,
 * then sends the trimmed username and untrimmed password either to loginWithAddress with
 * savedUsername as the address, when showPrev is set, or to the activity's showMessage, both
 * without a token.
 */
package com.melterio.MELTERIOMobile;

import android.view.View;
import android.widget.EditText;

class LoginClickListener implements View.OnClickListener {
	final LoginFragment fragment;
	final EditText usernameField;
	final EditText passwordField;

	LoginClickListener(LoginFragment fragment, EditText usernameField, EditText passwordField) {
		this.fragment = fragment;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
	}

	@Override
	public void onClick(View v) {
		fragment.loginActivity.hideKeyboard();
		fragment.maskView.setVisibility(View.VISIBLE);
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.maskView.requestFocus();
		if (fragment.showPrev) {
			fragment.loginPresenter.loginWithAddress(
					fragment.savedUsername,
					usernameField.getText().toString().trim(),
					passwordField.getText().toString(),
					null);
		} else {
			fragment.loginActivity.showMessage(
					usernameField.getText().toString().trim(),
					passwordField.getText().toString(),
					null);
		}
	}
}
