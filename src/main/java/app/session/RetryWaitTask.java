/*
 * Online retry wait: sleeps for the full backoff delay, then restarts the upload only if it is
 * still in failedUploads.
 */
package app.session;

import android.util.Log;

class RetryWaitTask implements Runnable {

    final UploadManager manager;
    final int delay;
    final int id;

    RetryWaitTask(UploadManager manager, int delay, int id) {
        this.manager = manager;
        this.delay = delay;
        this.id = id;
    }

    @Override
    public void run() {

        Logger.log(Log.VERBOSE, "UploadManager", "Upload Failed. Will try again in " + delay / 1000 + " seconds.");

        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and falls through to the retry check.
            e.printStackTrace();
        }

        if (manager.failedUploads.containsKey(id)) {
            manager.retryUpload(id, false);
        }

    }
}
