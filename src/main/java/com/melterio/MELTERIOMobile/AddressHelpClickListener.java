/*
 * Shows a help dialog when the address help button is tapped, handing the dialog its message and
 * close-button label through an arguments bundle.
 */
package com.melterio.MELTERIOMobile;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.melterio.views.AlertDialogFragment;

import pt.ptempresas.android.dvirtual360.R;

class AddressHelpClickListener implements View.OnClickListener {
	final ServerAddressFragment fragment;

	AddressHelpClickListener(ServerAddressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = fragment.getFragmentManager();
		// Create and show the dialog.
		DialogFragment newFragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		// Both strings are read through getActivity(), which is null once the fragment is
		// detached, so the click relies on the fragment still being attached.
		String message = fragment.getActivity()
				.getResources().getString(R.string.loginAdressHelpMessage);
		String left = fragment.getActivity()
				.getResources().getString(R.string.loginCloseHelpDialog);
		args.putString("alertMessage", message);
		args.putString("leftButtonText", left);
		newFragment.setArguments(args);
		// The class name is used as the fragment tag, so the dialog can be looked up by that name
		// in the fragment manager.
		newFragment.show(fm, AlertDialogFragment.class.getName());
	}
}
