package app.session;

import app.transport.CertificateVerifier;
import app.transport.RemoteService;
import app.transport.Session;
import app.transport.UserSettings;

/**
 * Contains helper methods around the creation of a {@link RemoteService} connection.
 */
public class SessionFactory {

    /**
     * Order: credentials are checked, then a Session is reused or created and then registered,
     * then the expected public key is set, and only after that does login run.
     */
    public static RemoteService openSession(ServiceRegistry components) throws ApiException {
        UserSettings userSettings = components.get(UserSettings.class);
        String server = userSettings.getServerAddress();
        String username = userSettings.getDeviceId();
        String password = userSettings.getSharedSecret();
        // A null or empty server, username or password fails before any session lookup.
        if (!isNonEmpty(server) || !isNonEmpty(username) || !isNonEmpty(password)) {
            throw new ApiException(ApiException.ErrorCode.SESSION_CREATION_FAILED);
        }

        // Get the registered session
        Session session = components.get(Session.class);
        if (session == null) {
            // Create the session for the server
            Session.SessionFactory sessionFactory = components.get(Session.SessionFactory.class);
            session = sessionFactory.createSession(server);
        }

        // The factory may not create a session.
        if (session == null) {
            throw new ApiException(ApiException.ErrorCode.CREATE_SERVER_FAILED);
        }

        // The session is registered even if login then fails, so the next call reuses it.
        components.register(Session.class, session);

        String serverPublicKey = userSettings.getAllowedThumbprint();

        // Verify the server's identity.
        CertificateVerifier certificateVerifier = components.get(CertificateVerifier.class);
        certificateVerifier.setExpectedFingerprint(serverPublicKey);

        // Open a login session.
        RemoteService remoteService = session.login(username, password);
        if (remoteService != null) {
        	// Register the service
        	components.register(RemoteService.class, remoteService);
        } else {
        	throw new ApiException(ApiException.ErrorCode.SESSION_CREATION_FAILED);
        }

        return remoteService;
    }
    
    private static Boolean isNonEmpty(String value) {
    	return (value != null) && (value.length() > 0);
    }
}
