/*
 * Opens the forgot-password page in place of the login form, passing the fragment's savedUsername
 * as the serverAddress argument that ForgotPasswordFragment builds its page URL from.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class ForgotPasswordClickListener implements View.OnClickListener {
	final LoginFragment fragment;

	ForgotPasswordClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.loginActivity.hideKeyboard();
		Bundle args = new Bundle();
		args.putString(
				"serverAddress",
				fragment.savedUsername);
		Fragment forgotPasswordFragment = new ForgotPasswordFragment();
		forgotPasswordFragment.setArguments(args);
		FragmentManager fragmentManager = fragment.getFragmentManager();
		String name = ForgotPasswordFragment.class.getName();
		// Adding to the back stack under the class name lets BackClickListener pop back to the
		// login form, because the back stack is then not empty.
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.addToBackStack(name);
		transaction.replace(R.id.loginFragment, forgotPasswordFragment, name);
		transaction.commit();
	}
}
