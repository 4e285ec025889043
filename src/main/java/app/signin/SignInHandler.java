package app.signin;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;
import app.transport.UserSettings;

public class SignInHandler implements SignInQuery {

    @Override
    public SignInResult execute(SignInRequest request, ServiceRegistry registry) throws ApiException {
        UserSettings settings = registry.get(UserSettings.class);
        SignInResult result = new SignInResult();
        result.server = settings.getServerAddress();

        // Without a registered device there is nobody to sign in.
        if (result.server == null || settings.getDeviceId() == null || settings.getSharedSecret() == null) {
            result.loggedIn = false;
            return result;
        }

        // A stored account without a connection is used offline.
        Lifecycle lifecycle = registry.get(Lifecycle.class);
        if (!lifecycle.isConnected()) {
            throw new ApiException(ApiException.ErrorCode.SIGNED_OFFLINE);
        }

        // Sign in on the server; a rejected device fails here with the server's error.
        if (request.forceServer || registry.get(RemoteService.class) == null) {
            SessionFactory.openSession(registry);
        }
        result.loggedIn = true;
        return result;
    }
}
