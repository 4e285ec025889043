/*
 * Receives upload events: text messages, removal by priority, finish notices, and failure or
 * progress snapshots as concurrent maps keyed by integer.
 */
package app.transport;

import app.session.UploadManager;
import java.util.concurrent.ConcurrentHashMap;

public interface Dispatcher {

    void onUploadMessage(String event);

    void onUploadsFailed(ConcurrentHashMap<Integer, UploadManager.UploadState> uploads);

    void onUploadRemoved(int priority);

    void onUploadFinished(String event);

    /**
     * Takes two separate maps of upload states for one progress report.
     */
    void onUploadsProgress(ConcurrentHashMap<Integer, UploadManager.UploadState> uploads, ConcurrentHashMap<Integer, UploadManager.UploadState> uploads2);

}
