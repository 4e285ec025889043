/*
 * Forwards each connectivity change to the activity's checkNetworkState, which refreshes the
 * banner and the online-state hook.
 */
package app.platform;

import app.transport.Lifecycle;

class ConnectivityListener implements Lifecycle.Disposable {
    final BaseActivity activity;

    ConnectivityListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectivityChanged() {
        activity.checkNetworkState();
    }
}
