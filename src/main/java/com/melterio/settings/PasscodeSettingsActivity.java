/*
 * Hosts the passcode settings fragment under the app toolbar: onCreate inflates the layout, sets
 * up the toolbar, then puts the fragment into its container only on a first start. The toolbar's
 * home button closes the screen like Back.
 */
package com.melterio.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.platform.BaseActivity;
import app.platform.PlainActivity;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Passcode settings screen. It hosts SettingsFragment, whose preferences start the passcode flows.
 */
public class PasscodeSettingsActivity extends PlainActivity {

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		BaseActivity.setDelegateFlag(this, true);
		// setSupportActionBar has to come first so that the title is set on this toolbar.
		getSupportActionBar().setTitle(R.string.settingsPasscodeLabel);
	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.passcode_settings_activity);
		setupToolbar();
		// On a re-creation the fragment manager restores the fragment itself.
		if (savedInstance == null) {
			// replace, not add, leaves exactly one settings fragment in the container.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.passcodeSettingsContainer, new SettingsFragment())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != android.R.id.home)
		{
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}
}
