/*
 * On click, opens a dialog that tells the user how to recover a forgotten passcode, with the app
 * name inserted into its message and a cancel button added on the left.
 */
package com.melterio.security;

import android.view.View;

import com.melterio.views.AlertDialogFragment;
import com.melterio.views.dialogs.CreateDialogFragment;

import pt.ptempresas.android.dvirtual360.R;

class ForgotPasscodeListener implements View.OnClickListener {
  final PasscodeActivity activity;


  ForgotPasscodeListener(PasscodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    CreateDialogFragment dialog = new CreateDialogFragment();
    AlertDialogFragment.putArguments(activity.getString(R.string.passcodeForgotDialogTitle),
            String.format(activity.getString(R.string.passcodeForgotDialogMessage), activity.getString(R.string.app_name)),
            activity.getString(R.string.passcodeForgotDialogButton),
            null, dialog);
    // This must follow putArguments, which supplies the bundle that getArguments returns here.
    dialog.getArguments().putString("leftButtonText",
            activity.getString(R.string.alertDialogCancel));
    dialog.show(activity.getFragmentManager(), CreateDialogFragment.class.getSimpleName());
  }
}
