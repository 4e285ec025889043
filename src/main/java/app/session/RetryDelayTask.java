/*
 * Offline retry wait: polls once a second until the delay passes or the connection returns, then
 * retries the upload if it is still marked failed.
 */
package app.session;

import android.util.Log;

import app.transport.Lifecycle;

class RetryDelayTask implements Runnable {

    final UploadManager manager;
    final int delay;
    final Lifecycle lifecycle;
    final int id;

    RetryDelayTask(UploadManager manager, int delay, Lifecycle lifecycle, int id) {
        this.manager = manager;
        this.delay = delay;
        this.lifecycle = lifecycle;
        this.id = id;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        Logger.log(Log.VERBOSE, "UploadManager", "Upload Failed. Will try again in " + delay / 1000 + " seconds, or when connected");
        // Example: a delay of 90000 logs "90 seconds" and allows about 90 one-second sleeps;
        // reconnecting breaks out early.
        while (System.currentTimeMillis() - startTime < delay) {
            if (lifecycle.isConnected()) {
                break;
            }
            try {
                Thread.sleep(1000);
                // A reset or an earlier retry removes the id from failedUploads, and the wait then
                // ends without retrying.
                if (!manager.failedUploads.containsKey(id)) return;
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps waiting.
                e.printStackTrace();
            }

        }
        if (manager.failedUploads.containsKey(id)) {
            manager.retryUpload(id, false);
        }
    }
}
