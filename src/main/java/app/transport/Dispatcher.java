package app.transport;

import app.session.UploadManager;
import java.util.concurrent.ConcurrentHashMap;

public interface Dispatcher {

    void dispatch(String event);

    /**
     * ConcurrentHashMap rejects null keys and values, so upload state maps passed here cannot hold
     * nulls.
     */
    void setUploads(ConcurrentHashMap<Integer, UploadManager.UploadState> uploads);

    void setPriority(int priority);

    void cancel(String event);

    /**
     * Both arguments have the same type, so swapping them compiles without warning.
     */
    void update(ConcurrentHashMap<Integer, UploadManager.UploadState> uploads, ConcurrentHashMap<Integer, UploadManager.UploadState> uploads2);

}
