/*
 * Passes a cancellation from the download tracker on to the ResultListener that runs the transfer.
 */
package offline.download;

import app.transport.ResultListener;

class ForwardingCallback implements DownloadTracker.CancelCallback {
    final DownloadController owner;
    final ResultListener target;

    ForwardingCallback(DownloadController ref, ResultListener listener) {
        owner = ref;
        target = listener;
    }

    @Override
    public void onCancel(String file) {
        target.cancel(file);
    }
}
