/*
 * Enables the button and fades it to full alpha while the watched field has text, and disables and
 * dims it to 0.2 alpha when the field empties.
 */
package com.melterio.MELTERIOMobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class SingleFieldWatcher implements TextWatcher {
	final ServerAddressFragment fragment;
	final EditText field;
	final Button button;

	SingleFieldWatcher(ServerAddressFragment fragment, EditText field, Button button) {
		this.fragment = fragment;
		this.field = field;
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
		if (field.getText().length() > 0) {
			button.setEnabled(true);
			button.animate().alpha(1.0f).start();
		} else if (button.isEnabled()) {
			button.setEnabled(false);
			button.animate().alpha(0.2f).start();
		}
	}
}
