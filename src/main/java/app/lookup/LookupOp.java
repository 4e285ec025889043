package app.lookup;

import app.action.Action;

/**
 * Operation to lookup value by key.
 */
public interface LookupOp extends Action<LookupOp.LookupParams, LookupOp.LookupResult> {

    /**
     * Value found on server.
     */
    class LookupResult {
        public String value;
    }

    /**
     * Request with parameters.
     */
    class LookupParams {
        /**
         * Passed unchanged to the remote lookup; no local default applies.
         */
        public String key;
    }

}
