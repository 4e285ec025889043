package app.transport;

import app.session.ApiException;

public interface Session {
    /**
     * Plain holder of two public string fields.
     */
    class Pair {
        public String sharedSecret;
        public String deviceUid;
    }
    class Credentials {
        public String token;
        public String username;
        public String secret;
        /**
         * rememberMe is boxed, so null means no choice was recorded.
         */
        public Boolean rememberMe;
        // The portal's public info.
        public String name;
        public boolean hasWebSSO;
        public String version;
        public String commonPath;
    }
    /**
     * Registers the device; returns the shared secret and device id. Failure is reported through
     * ApiException.
     */
    Pair registerUser(String user, String deviceId, String deviceName, String deviceType, String osVersion, String appVersion) throws ApiException;
    void addObserver(RemoteService.ChangeObserver observer);
    ContentSubmitter getCallbacks();
    /**
     * Logs in; returns null when the login is rejected. May fail with ApiException before any
     * remote call is made.
     */
    RemoteService login(String userName, String password) throws ApiException;

    interface SessionFactory {
        Session createSession(String url);
    }

    Credentials getPublicInfo() throws ApiException;

}
