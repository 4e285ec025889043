package app.register;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.session.SessionLogin;
import app.transport.AccountInfo;
import app.transport.RemoteService;
import app.transport.Session;
import app.transport.UserSettings;

public class RegisterHandler implements RegisterQuery {

    @Override
    public RegisterResult execute(RegisterRequest request, ServiceRegistry registry) throws ApiException {
        UserSettings settings = registry.get(UserSettings.class);
        String server = settings.getServerAddress();
        boolean hasSso = settings.hasSso();
        String serverVersion = settings.getServerVersion();
        String commonPath = settings.commonPath();
        String thumbprint = settings.getAllowedThumbprint();

        // The session of the checked address, or a new one for the stored address.
        Session session = registry.get(Session.class);
        if (session == null) {
            Session.SessionFactory sessionFactory = registry.get(Session.SessionFactory.class);
            session = sessionFactory.createSession(server);
            if (session == null) {
                throw new ApiException(ApiException.ErrorCode.CREATE_SERVER_FAILED);
            }
            registry.put(Session.class, session);
        }

        // Register this device for the user; the server answers with the device id and secret.
        AccountInfo device = registry.get(AccountInfo.class);
        Session.Pair pair = session.registerUser(request.email, request.password, request.authCode,
                device.getDeviceId(), "Android", device.getModel());

        // The first sign-in creates the local file key; it resets the settings, so the server's
        // values are stored again afterwards.
        SessionLogin sessionLogin = registry.get(SessionLogin.class);
        sessionLogin.start();
        settings.setServerAddress(server);
        settings.setHasSso(hasSso);
        settings.setServerVersion(serverVersion);
        settings.setCommonPath(commonPath);
        settings.setAllowedThumbprint(thumbprint);
        settings.setUsername(request.email);
        settings.setDeviceId(pair.deviceUid);
        settings.setSharedSecret(pair.sharedSecret);

        // Sign in with the device and load the user.
        RemoteService remoteService = SessionFactory.openSession(registry);
        RemoteService.DocumentInfo info = remoteService.getSessionInfo(registry);

        RegisterResult result = new RegisterResult();
        if (info != null) {
            result.token = info.firstName;
            result.deviceId = info.lastName;
            result.secret = info.avatar;
        }
        return result;
    }
}
