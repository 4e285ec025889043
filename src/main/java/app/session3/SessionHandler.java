package app.session3;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.transport.Session;
import app.transport.UserSettings;

public class SessionHandler implements SessionQuery {

    @Override
    public SessionResult execute(SessionRequest request, ServiceRegistry registry) throws ApiException {
        // A new session for the address; it replaces the registered one, so later logins go to
        // this server.
        Session.SessionFactory sessionFactory = registry.get(Session.SessionFactory.class);
        Session session = sessionFactory.createSession(request.account);
        if (session == null) {
            throw new ApiException(ApiException.ErrorCode.CREATE_SERVER_FAILED);
        }

        // Ask the server for its public info; an address that is no server fails here.
        Session.Credentials info = session.getPublicInfo();
        registry.put(Session.class, session);

        // Keep the address and what the server told about itself.
        UserSettings settings = registry.get(UserSettings.class);
        settings.setServerAddress(request.account);
        settings.setHasSso(info.hasWebSSO);
        settings.setServerVersion(info.version);
        settings.setCommonPath(info.commonPath);

        SessionResult result = new SessionResult();
        result.token = info.name;
        result.trusted = info.hasWebSSO;
        return result;
    }
}
