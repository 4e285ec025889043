/*
 * Shows a confirmation dialog before signing out, with a title, a message formatted with the app's
 * label and sign-out and cancel buttons. It is an OpenDialogFragment, and SettingsActivity
 * implements its OpenIntentListener and logs out with the intent it receives.
 */
package com.melterio.settings;

import android.view.View;

import com.melterio.views.AlertDialogFragment;
import com.melterio.views.dialogs.OpenDialogFragment;

import pt.ptempresas.android.dvirtual360.R;

class SignOutClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SignOutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        OpenDialogFragment dialog = new OpenDialogFragment();
        AlertDialogFragment.putArguments(
                activity.getString(R.string.areYouSure),
                String.format(
                        activity.getString(R.string.signOutMessage),
                        activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString()),
                activity.getString(R.string.settingsSignout),
                activity.getString(R.string.alertDialogCancel),
                dialog);
        // Shown with a null fragment tag.
        dialog.show(activity.getFragmentManager(), null);
    }
}
