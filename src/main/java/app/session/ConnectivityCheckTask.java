/*
 * Timer task that, when it fires, makes the upload manager fail its active uploads for lack of
 * connectivity.
 */
package app.session;

import java.util.TimerTask;

class ConnectivityCheckTask  extends TimerTask {

    final UploadManager manager;

    ConnectivityCheckTask(UploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run () {
        manager.onNoConnectivity();
    }

}
