/*
 * Shows the connectionSlow text as an error. LoginActivity.onResume posts it ten seconds ahead,
 * and it is cancelled once a server or offline callback arrives.
 */
package com.melterio.MELTERIOMobile;

import pt.ptempresas.android.dvirtual360.R;

class ConnectionSlowRunnable implements Runnable {

    final LoginActivity activity;

    ConnectionSlowRunnable(LoginActivity activity_) {
        activity = activity_;
    }

    @Override
    public void run() {
        activity.showErrorMessage(activity.getString(R.string.connectionSlow));
    }
}
