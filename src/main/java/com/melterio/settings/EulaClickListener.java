/*
 * On tap, opens EulaActivity over the settings screen, using an intent built from the application
 * context.
 */
package com.melterio.settings;

import android.content.Intent;
import android.view.View;

class EulaClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	EulaClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent eulaIntent = new Intent(activity.getApplicationContext(),
				EulaActivity.class);
		activity.startActivity(eulaIntent);
	}
}
