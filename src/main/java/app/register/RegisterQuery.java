package app.register;

import app.action.Action;

/**
 * Registers this device for a user (password or single sign-on code) and signs in.
 */
public interface RegisterQuery extends Action<RegisterQuery.RegisterRequest, RegisterQuery.RegisterResult> {

    class RegisterRequest {
        /**
         * The single sign-on activation code; null for a password login.
         */
        public String authCode;
        public String email;
        public String password;
    }

    /**
     * The signed-in user as the welcome screen shows it.
     */
    class RegisterResult {
        /**
         * The user's first name.
         */
        public String token;
        /**
         * The user's last name.
         */
        public String deviceId;
        /**
         * The user's avatar image, or null.
         */
        public byte[] secret;
    }
}
