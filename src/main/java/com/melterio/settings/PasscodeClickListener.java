/*
 * Opens PasscodeSettingsActivity when the passcode row on the main settings screen is tapped,
 * using an intent built from the application context.
 */
package com.melterio.settings;

import android.content.Intent;
import android.view.View;

class PasscodeClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    PasscodeClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent passcodeSettingsIntent = new Intent(activity.getApplicationContext(),
                PasscodeSettingsActivity.class);
        activity.startActivity(passcodeSettingsIntent);
    }
}
