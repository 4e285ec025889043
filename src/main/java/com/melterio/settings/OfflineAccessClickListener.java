/*
 * Starts OfflineAccessSettingsActivity when the offline-access entry on the main settings screen
 * is tapped, using an intent built from the application context.
 */
package com.melterio.settings;

import android.content.Intent;
import android.view.View;

class OfflineAccessClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	OfflineAccessClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent offlineAccessSettingsActivity = new Intent(activity.getApplicationContext(),
                OfflineAccessSettingsActivity.class);
        activity.startActivity(offlineAccessSettingsActivity);
	}
}
