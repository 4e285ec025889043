/*
 * Server address step of login: shows a free-form address field or, when the arguments carry a
 * postfix array, a domain field with a postfix spinner. Next builds an https address and sends it
 * through the activity; the controller answers through the LoginViewListener methods, which hide
 * the overlay and move to the LoginFragment step or show the error. onCreate, onCreateView and
 * onActivityCreated must run in that order, each using fields set before.
 */
package com.melterio.MELTERIOMobile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import app.session.ApiException;

import pt.ptempresas.android.dvirtual360.R;

public class ServerAddressFragment extends Fragment implements LoginController.LoginViewListener {

	ProgressBar progressBar;
	View maskView;
	LoginActivity activity;
	private View rootView;
	private EditText addressField;
	/**
	 * Null selects the free-form address layout; non-null selects the domain plus postfix layout.
	 */
	private String[] postfixes;
	private Fragment secondStep;
	private LoginController controller;

	private String extractHost(String username) {
		String[] parts = username.split("@");
		if (parts.length > 1) {
			return parts[1];
		}
		return username;
	}

	private void showSecondStep() {
		if (secondStep.getArguments() == null) {
			Bundle args = new Bundle();
			secondStep.setArguments(args);
		}
		FragmentManager fragmentManager = getFragmentManager();
		String name = secondStep.getClass().getName();
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.addToBackStack(name);
		transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
		transaction.replace(R.id.loginFragment, secondStep, name);
		transaction.commit();
	}

	final String buildServerAddress() {
		String address;
		if (postfixes == null) {
			EditText addressField = (EditText) rootView.findViewById(R.id.loginServerAddress);
			address = addressField.getText().toString();
		} else {
			EditText domainField = (EditText) rootView.findViewById(R.id.loginServerDomain);
			Spinner postfixField = (Spinner) rootView.findViewById(R.id.loginServePostfix);
			// The postfix is appended directly, so domain acme with spinner item .example.com
			// gives acme.example.com.
			address = domainField.getText().toString() + postfixField.getSelectedItem().toString();
		}
		if (address.contains("@")) {
			address = extractHost(address);
		}
		return "https://" + address.trim();
	}

	public TextWatcher createTextWatcher(EditText field, Button button) {
		return new SingleFieldWatcher(this, field, button);
	}

	@Override
	public void showNextStep() {
		showSecondStep();
	}

	@Override
	public void showError(ApiException.ErrorCode errorCode, String message) {
		activity.hideKeyboard();
		maskView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		activity.showError(errorCode, message);
	}

	@Override
	public void hideProgress() {
		activity.hideKeyboard();
		maskView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	public View.OnClickListener createAddressHelpListener() {
		return new AddressHelpClickListener(this);
	}

	public View.OnClickListener createNextClickListener() {
		return new NextClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lookup the last entered URL
		controller = activity.getLoginController();
		controller.setViewListener(this);
		String host = controller.readServerAddress((Context) activity);
		addressField.setText(host);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (LoginActivity) getActivity();
		secondStep = new LoginFragment();
		Bundle args = getArguments();
		// getArguments() must be non-null here; a missing array leaves postfixes null.
		postfixes = args.getStringArray("mServerAddressPostfixArray");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId;
		int addressFieldId;
		if (postfixes != null) {
			layoutId = R.layout.login_predefined_server_address;
			addressFieldId = R.id.loginServerDomain;
		} else {
			layoutId = R.layout.login_server_address;
			addressFieldId = R.id.loginServerAddress;
		}
		rootView = inflater.inflate(R.layout.login_page, container, false);
		ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.loginPlaceholder);
		viewStub.setLayoutResource(layoutId);
		viewStub.inflate();
		// Hide the mask & progress bar for the time being
		maskView = rootView.findViewById(R.id.loginMask);
		maskView.setVisibility(View.GONE);
		progressBar = (ProgressBar) rootView.findViewById(R.id.loginProgressBar);
		progressBar.setVisibility(View.GONE);
		Button helpButton = (Button) rootView.findViewById(R.id.loginAddressHelp);
		helpButton.setOnClickListener(createAddressHelpListener());
		Button button = (Button) rootView.findViewById(R.id.loginPrev);
		button.setVisibility(View.GONE);
		button = (Button) rootView.findViewById(R.id.loginNext);
		// Next starts disabled and dimmed until SingleFieldWatcher sees text in the address field.
		button.setEnabled(false);
		button.setAlpha(0.2f);
		button.setOnClickListener(createNextClickListener());
		// Add a text watcher to the single line
		addressField = (EditText) rootView.findViewById(addressFieldId);
		addressField.addTextChangedListener(createTextWatcher(addressField, button));

		return rootView;
	}

}
