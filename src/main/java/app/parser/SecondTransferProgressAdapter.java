/*
 * Forwards HTTP transfer progress to a ProgressCallback, passing both counts unchanged.
 */
package app.parser;

import app.http.HttpTransport;
import app.transport.ProgressCallback;

class SecondTransferProgressAdapter implements HttpTransport.ProgressListener {

    final PortalClient owner;
    final ProgressCallback listener;

    SecondTransferProgressAdapter(PortalClient owner, ProgressCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onProgress(Long transferred, Long total) {
        // With no callback given, progress updates are simply dropped.
        if (this.listener != null) {
            this.listener.onProgress(transferred, total);
        }
    }

}
