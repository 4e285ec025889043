package app.account;

import app.action.Action;

/**
 * Operation to read account info.
 * Reads account metadata from the server.
 */
public interface AccountOp extends Action<AccountOp.AccountParams, AccountOp.AccountResult> {

    /**
     * Result info.
     */
    class AccountResult {
        public String sessionId;
        public String userName;
        public String email;
        public byte[] avatar;
        /**
         * Boxed, so quota and used space stay null when unset, unlike the int fields below, which
         * default to zero.
         */
        public Long quota;
        public Long usedSpace;
        public int retryCount;
        public int pageLimit;
    }

    /**
     * Request info.
     */
    class AccountParams {
    }

}
