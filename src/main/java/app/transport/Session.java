package app.transport;

import app.session.ApiException;

public interface Session {
    /**
     * Plain holder of two public string fields.
     */
    class Pair {
        public String first;
        public String second;
    }
    class Credentials {
        public String token;
        public String username;
        public String secret;
        /**
         * rememberMe is boxed, so null means no choice was recorded.
         */
        public Boolean rememberMe;
    }
    /**
     * Returns a Pair of two strings; login failure is reported through ApiException.
     */
    Pair login(String username, String passwd, String secret, String token, String clientIdentifier, String locale) throws ApiException;
    void setObserver(RemoteService.ChangeObserver observer);
    ContentSubmitter getRegistry();
    /**
     * Building the service may fail with ApiException before any remote call is made.
     */
    RemoteService createService(String sessionId, String at) throws ApiException;

    interface SessionFactory {
        Session create(String url);
    }

    Credentials getCredentials() throws ApiException;

}
