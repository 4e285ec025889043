package app.sync;

import app.action.Action;

/**
 * Operation to sync the given paths.
 */
public interface SyncOp extends Action<SyncOp.SyncParams, SyncOp.SyncResult> {

    /**
     * Result of synchronization.
     */
    class SyncResult {
    }

    /**
     * Request for synchronization.
     */
    class SyncParams {
        /**
         * Every path is synced and then registered, in that order.
         */
        public String[] paths;
    }

}
