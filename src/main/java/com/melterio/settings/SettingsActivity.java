/*
 * Main settings screen. onCreate builds an AccountInfo from the service locator and attaches
 * handlers for EULA, online help, passcode, sign-out and offline access. onResume rebinds name,
 * email, server, version, storage and passcode mode, so changes made on other screens show on
 * return. Sign-out goes through a confirmation OpenDialogFragment, and the intent it selects
 * arrives in onIntentSelected and is passed to the inherited logout.
 */
package com.melterio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.assets.AssetReader;
import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.ServiceRegistry;

import com.melterio.views.dialogs.OpenDialogFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pt.ptempresas.android.dvirtual360.R;

public class SettingsActivity extends PlainActivity implements OpenDialogFragment.OpenIntentListener
{
	/**
	 * Package-visible so OnlineHelpClickListener can read the version, and set in onCreate.
	 */
	AccountInfo accountInfo;
	private void bindAppVersion(AccountInfo accountInfo) {
		TextView versionText = (TextView) findViewById(R.id.settingsAboutAppVersion);
		versionText.setText(accountInfo.getVersion());
	}
	private void bindAccountEmail(AccountInfo accountInfo) {
		TextView emailText = (TextView) findViewById(R.id.settingsAccountEmail);
		emailText.setText(accountInfo.getEmail());
	}
	private void bindPasscodeMode(AccountInfo accountInfo) {
		TextView passcodeModeText = (TextView) findViewById(R.id.settingsSecurityPasscodeMode);
		passcodeModeText.setText(accountInfo.getPasscodeMode());
	}
	private void bindServerAddress(AccountInfo accountInfo) {
		TextView serverAddressText = (TextView) findViewById(R.id.settingsAccountServerAddress);
		String hostAndPort = accountInfo.getServerAddress();
		// Keeps the text before the first colon, so "host:8443" shows "host". An address without a
		// colon is shown unchanged.
		String host = !hostAndPort.contains(":") ? hostAndPort : hostAndPort.split(":")[0];

		serverAddressText.setText(host);
	}
	private void bindStorageInfo(AccountInfo accountInfo) {
		TextView storageInfoText = (TextView) findViewById(R.id.settingsAccountStorageInfo);
		storageInfoText.setText(accountInfo.getStorageInfo());
	}
	private void bindUserName(AccountInfo accountInfo) {
		TextView userNameText = (TextView) findViewById(R.id.settingsAccountUserName);
		userNameText.setText(accountInfo.getUserName());
	}

	/**
	 * Returns the "online-help-link" value from the appConfig.json asset. It returns null when the
	 * asset cannot be read, is not valid JSON or lacks the key, since getString throws
	 * JSONException for a missing key.
	 */
	private String getOnlineHelpLink()
	{
		String url;
		try {
			String configString = AssetReader.readAsset(this, "appConfig.json");
			JSONObject config = new JSONObject(configString);
			url = config.getString("online-help-link");
			return url;

		} catch (IOException | JSONException e) {
			url = null;
		}
		return url;
	}

	private void setupEulaClick() {
		TextView settingsEula = (TextView)findViewById(R.id.settingsEula);
		settingsEula.setOnClickListener(new EulaClickListener(this));
	}
	private void setupOfflineAccessClick() {
		TextView offlineAccessText = (TextView) findViewById(R.id.settingsOfflineAccess);
		offlineAccessText.setOnClickListener(new OfflineAccessClickListener(this));
	}

	private void setupOnlineHelp() {

		String url = getOnlineHelpLink();

		// With no link the help layout keeps its declared visibility and gets no click handler.
		if (url == null) {
			return;
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.settingsOnlineHelpLayout);
		TextView onlineHelpText = (TextView) findViewById(R.id.settingsOnlineHelp);

		linearLayout.setVisibility(View.VISIBLE);
		onlineHelpText.setOnClickListener(new OnlineHelpClickListener(this, url));
	}
	private void setupPasscodeClick() {
		TextView passcodeText = (TextView) findViewById(R.id.settingsSecurityPasscode);
		passcodeText.setOnClickListener(new PasscodeClickListener(this));
	}

	/**
	 * The button only opens a confirmation dialog, and signing out happens in onIntentSelected.
	 */
	private void setupSignOutClick()
	{
		((Button) findViewById(R.id.settingsAccountSignOut)).setOnClickListener(
			new SignOutClickListener(this));
	}

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		BaseActivity.setDelegateFlag(this, true);
	}

	@  Override
	public void onIntentSelected(Intent intent)
	{
		// Receives the intent chosen in the sign-out confirmation dialog.
		logout(intent);
	}
	@  Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		setContentView(R.layout.settings_activity);
		ServiceRegistry serviceLocator = getServiceLocator();
		// Uses the application context, so AccountInfo does not hold this activity.
		accountInfo = new AccountInfo(getApplicationContext(), serviceLocator);

		setupEulaClick();
		setupOnlineHelp();
		setupPasscodeClick();
		setupSignOutClick();
		setupToolbar();
		setupOfflineAccessClick();
	}
	@  Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != android.R.id.home)
		{
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}
	@  Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so values changed elsewhere, such as the passcode
		// mode, are shown fresh.
		bindUserName(accountInfo);
		bindAccountEmail(accountInfo);
		bindServerAddress(accountInfo);
		bindAppVersion(accountInfo);
		bindStorageInfo(accountInfo);
		bindPasscodeMode(accountInfo);
	}
}
