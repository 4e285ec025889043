package app.transport;

import app.session.ApiException;

public interface SyncState {
    boolean isSyncing();

    /**
     * reset and begin may fail with ApiException; the query methods declare none.
     */
    void reset() throws ApiException;

    boolean isDirty();

    void begin(String name) throws ApiException;

    boolean isReady(String path);
}
