package app.transfer;

import app.action.Action;

/**
 * Operation to validate a code.
 * Checks the given code with the server.
 */
public interface ValidateOp extends Action<ValidateOp.ValidateParams, ValidateOp.ValidateResult> {

    /**
     * Validation status.
     */
    enum ValidateStatus {
        VALID,
        NOT_VALID,
        /**
         * TOO_MANY is a separate outcome, so callers handle three statuses, not a yes or no.
         */
        TOO_MANY
    }

    /**
     * Status of code.
     */
    class ValidateResult {
        public ValidateStatus status;
    }

    /**
     * Code to validate
     */
    class ValidateParams {
        public String code;
        /**
         * Sent to the server together with the code.
         */
        public String origin;
    }

}
