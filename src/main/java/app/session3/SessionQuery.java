package app.session3;

import app.action.Action;

/**
 * Checks a server address: asks the server for its public info.
 */
public interface SessionQuery extends Action<SessionQuery.SessionRequest, SessionQuery.SessionResult> {

    class SessionRequest {
        /**
         * The server address, e.g. "https://host".
         */
        public String account;
    }

    class SessionResult {
        /**
         * The server's name; set when the address answers as a server.
         */
        public String token;
        /**
         * True when the server logs in through the web (single sign-on).
         */
        public boolean trusted;
    }
}
