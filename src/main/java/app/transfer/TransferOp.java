/*
 * Declares the folder fetch operation. TransferParams carries a step cursor, a token, flags and
 * paging hints, and TransferResult returns the FolderInfo handle.
 */
package app.transfer;

import app.action.Action;
import app.session.FolderInfo;
import app.transport.RemoteService;

/**
 * Operation to fetch a folder in steps.
 */
public interface TransferOp extends Action<TransferOp.TransferParams, TransferOp.TransferResult> {

    /**
     * Fetch step.
     */
    enum TransferStep {
        /**
         * In the implementation, START fetches 200 items from offset 0 and REFRESH does the same
         * with reset set. CONTINUE fetches 400 more, starting from the loaded size. ALL removes
         * the size limit, and REDIRECT is rewritten to START.
         */
        START, CONTINUE, REFRESH, REDIRECT, ALL
    }

    /**
     * Kind of transfer.
     */
    enum TransferKind {
        PERSONAL("Personal"),
        BACKUP("Backup");

        private final String label;

        TransferKind(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Result to be returned.
     */
    class TransferResult {
        public FolderInfo handle;
    }

    /**
     * Request for a folder fetch.
     */
    class TransferParams {
        public TransferStep cursor;
        public String token;
        public boolean forceNew;
        public boolean useCache;
        public String locale;
        public String region;
        public boolean restart;
        public String folder;
        public String title;
        public TransferKind kind;
        public RemoteService.ChangeObserver options;
    }

}
