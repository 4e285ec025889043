/*
 * Preference screen for passcode options, loaded from the preferences XML resource. The
 * require-passcode switch starts set or remove flows through PasscodeSwitchListener under request
 * code 1. The change entry starts the change flow through PasscodeChangeClickListener under
 * request code 2. Results come back to onActivityResult, which keeps the change entry enabled only
 * while a passcode is required and undoes the switch when a set or remove flow returns result code
 * 0.
 */
package com.melterio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;

import pt.ptempresas.android.dvirtual360.R;

public class SettingsFragment extends PreferenceFragmentCompat {


    /**
     * Enables the change-passcode preference only while a passcode is required.
     */
    private void updatePasscodeSwitch(boolean hasPasscode) {
        this.findPreference(
                getString(R.string.settingsChangePasscodeKey)).setEnabled(hasPasscode);
    }

    @  Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SwitchPreferenceCompat passcodeSwitch =
                (SwitchPreferenceCompat) this.findPreference(
                        getString(R.string.settingsRequirePasscodeKey));

        // The switch already holds the value stored when PasscodeSwitchListener returned true.
        // Negating it restores the state before the click. For example, turning it on and then
        // cancelling sets it back to false and disables the change entry.
        boolean isChecked = passcodeSwitch.isChecked();

        // A cancelled require-passcode flow (request code 1) reverts the switch
        if (resultCode == 0) {
            if (1 == requestCode) {
                passcodeSwitch.setChecked(!isChecked);
                updatePasscodeSwitch(!isChecked);
            }
        } else
            updatePasscodeSwitch(isChecked);
    }

    @  Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @  Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.findPreference(
                getString(R.string.settingsRequirePasscodeKey)).setOnPreferenceChangeListener(
                new PasscodeSwitchListener(this));
        this.findPreference(
                getString(R.string.settingsChangePasscodeKey)).setOnPreferenceClickListener(
                new PasscodeChangeClickListener(this));

        // Initial enablement comes from the stored require-passcode value, which defaults to false
        // when unset.
        boolean isChecked = PreferenceManager.getDefaultSharedPreferences(
                getContext()).getBoolean(
                getString(R.string.settingsRequirePasscodeKey), false);

        updatePasscodeSwitch(isChecked);
    }
}
