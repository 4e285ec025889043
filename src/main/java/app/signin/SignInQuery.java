package app.signin;

import app.action.Action;

/**
 * Checks whether a signed-in account is stored, and signs it in on the server.
 */
public interface SignInQuery extends Action<SignInQuery.SignInRequest, SignInQuery.SignInResult> {

    class SignInRequest {
        /**
         * Signs in on the server again even when a session is already open.
         */
        public boolean forceServer;
    }

    class SignInResult {
        public boolean loggedIn;
        /**
         * The stored server address; null when none is known.
         */
        public String server;
    }
}
