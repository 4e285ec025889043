/*
 * Posted by LoginActivity.setServerListener once the splash minimum has passed. It shows the
 * fragment showWarning chose, without a back-stack entry.
 */
package com.melterio.MELTERIOMobile;

class ShowFragmentRunnable implements Runnable {

    final LoginActivity activity;

    ShowFragmentRunnable(LoginActivity activity_) {
        activity = activity_;
    }

    @Override
    public void run() {
        activity.showFragment(activity.currentFragment, false);
    }
}
