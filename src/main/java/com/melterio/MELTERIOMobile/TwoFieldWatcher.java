/*
 * Keeps a button enabled only while both the username and password fields hold text, fading it to
 * full alpha or dimming it to 0.2.
 */
package com.melterio.MELTERIOMobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class TwoFieldWatcher implements TextWatcher {
	final LoginFragment fragment;
	final EditText usernameField;
	final EditText passwordField;
	final Button button;

	TwoFieldWatcher(LoginFragment fragment, EditText usernameField, EditText passwordField, Button button) {
		this.fragment = fragment;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.button = button;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Both fields are read whatever text s was edited, so one watcher instance serves either
		// field.
		if (usernameField.getText().length() > 0
				&& passwordField.getText().length() > 0) {
			button.setEnabled(true);
			button.animate().alpha(1.0f).start();
		} else if (button.isEnabled()) {
			button.setEnabled(false);
			button.animate().alpha(0.2f).start();
		}
	}
}
