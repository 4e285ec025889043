/*
 * Starts the change-passcode flow with request code 2 and returns true to mark the click handled.
 * On a non-zero result, SettingsFragment.onActivityResult then re-syncs the change entry's enabled
 * state.
 */
package com.melterio.settings;

import android.support.v7.preference.Preference;

import com.melterio.security.PasscodeActivity;

class PasscodeChangeClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    PasscodeChangeClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.startActivityForResult(PasscodeActivity.changePasscodeIntent(this.fragment.getContext()), 2);
        return true;
    }
}
