/*
 * Turning the require-passcode switch on launches the set-passcode flow, and turning it off
 * launches the remove flow, both under request code 1. Returning true stores the new value at
 * once. SettingsFragment.onActivityResult flips it back if the flow ends with result code 0.
 */
package com.melterio.settings;

import android.content.Intent;
import android.support.v7.preference.Preference;

import com.melterio.security.PasscodeActivity;

class PasscodeSwitchListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    PasscodeSwitchListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked =  ((Boolean) newValue).booleanValue();
        Intent intent = isChecked
                ? PasscodeActivity.setPasscodeIntent(this.fragment.getContext())
                : PasscodeActivity.removePasscodeIntent(this.fragment.getContext());
        this.fragment.startActivityForResult(intent, 1);
        return true;
    }
}
