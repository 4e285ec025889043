/*
 * Shows the licence layout under the app toolbar; the toolbar's home button closes the screen like
 * Back, and any other menu item goes to the base class.
 */
package com.melterio.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.platform.BaseActivity;
import app.platform.PlainActivity;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Shows the end user licence agreement. It is only displayed; nothing has to be accepted here.
 */
public class EulaActivity extends PlainActivity {

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		BaseActivity.setDelegateFlag(this, true);
		getSupportActionBar().setTitle(R.string.eulaTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.eula_activity);
		// Must run after setContentView, because the toolbar is looked up in the inflated layout.
		setupToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home button is handled here; returning true marks it as consumed.
		if (item.getItemId() != android.R.id.home)
		{
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}
}
