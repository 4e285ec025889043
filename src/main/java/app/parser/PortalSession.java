/*
 * Runs the login, device registration and public-info calls against the ServicesPortal HTTP API,
 * and hands out a PortalClient once a login returns a session id. Each call builds ExecuteOptions
 * with a path, a body from context.sessionInfo and a ResponseBuffer, sends it through
 * executeWithRedirects, and passes the buffered text and the response to context.parameters for
 * parsing. The stored user name, password and PortalClient let executeWithRedirects log in again
 * when a 302 points at a login or sign-on page. setCallbacks must run before login or addObserver,
 * since both use the ContentSubmitter.
 */
package app.parser;

import android.util.Log;

import app.http.HttpTransport.BodyType;
import app.http.HttpTransport.ExecuteOptions;
import app.http.HttpTransport.HttpRequest;
import app.http.HttpTransport.HttpResponse;
import app.http.NetworkException;
import app.session.ApiException;
import app.session.Logger;
import app.transport.ContentSubmitter;
import app.transport.RemoteService;
import app.transport.Session;

public class PortalSession implements Session {

    /**
     * Null until a login succeeds; executeWithRedirects only logs in again and retries while this
     * is set.
     */
    private PortalClient session;
    private ContentSubmitter subject;
    final RequestContext context;
    /**
     * Kept from the last login call so refresh can log in again without the caller.
     */
    String userName;
    String password;

    public PortalSession(RequestContext context) {
        this.context = context;
    }

    /**
     * Sends through the shared transport and maps each NetworkException type to the matching
     * ApiException code. Only the SSL and unknown-host cases keep the details, and any type not
     * listed becomes INTERNAL_ERROR.
     */
    private HttpResponse sendRequest(ExecuteOptions options) throws ApiException {
        try {
            return context.httpClient.execute(options);
        } catch (NetworkException ex) {
            switch (ex.getErrorType()) {
                case CONNECTION_TIMEOUT:
                    throw new ApiException(ApiException.ErrorCode.CONNECTION_TIMEOUT);
                case NETWORK_ERROR:
                    throw new ApiException(ApiException.ErrorCode.NETWORK_ERROR);
                case SSL_ERROR:
                    throw new ApiException(ApiException.ErrorCode.SSL_ERROR, ex.getDetails());
                case SSL_INVALID_PUBLIC_KEY:
                    throw new ApiException(ApiException.ErrorCode.SSL_INVALID_PUBLIC_KEY, ex.getDetails());
                case UNKNOWN_HOST:
                    throw new ApiException(ApiException.ErrorCode.UNKNOWN_HOST, ex.getDetails());
                case CANCELED:
                    throw new ApiException(ApiException.ErrorCode.CANCELED);
                case NETWORK_ON_MAIN_THREAD:
                    throw new ApiException(ApiException.ErrorCode.NETWORK_ON_MAIN_THREAD);
                default:
                    throw new ApiException(ApiException.ErrorCode.INTERNAL_ERROR);
            }
        }
    }

    private String requestLogin(String userName, String password) throws ApiException {
        ExecuteOptions options = new ExecuteOptions();
        options.requestId = "/ServicesPortal/api/login";
        // deviceLogin takes the password first, then the user name.
        options.request = this.context.sessionInfo.deviceLogin(password, userName);
        options.outputStream = new ResponseBuffer();

        HttpResponse response = this.executeWithRedirects(options);

        // The parsed result is the session id; login treats an empty string as a failed login.
        return this.context.parameters.parseLoginResult(options.outputStream.toString(), response);
    }

    public HttpResponse executeWithRedirects(ExecuteOptions options) throws ApiException {
        HttpResponse response = sendRequest(options);

        // A redirect to a login page means the session is gone: log in again and retry once
        if (response.getStatusCode() == 302 && this.session != null) {
            Logger.log(Log.VERBOSE, "session", "redirectLocation: " + options.contentType);
            // login.html is matched case-sensitively, while saml and sso match in any case, so a
            // location containing SSO or Saml also triggers the retry.
            if (options.contentType.contains("login.html") || options.contentType.toLowerCase().contains("saml") ||
                    options.contentType.toLowerCase().contains("sso")) {
                this.refresh(this.session);
                // The retry carries the new session id in boundary and clears contentType. A
                // second redirect is returned as is, with no further retry.
                options.boundary = this.session.getSessionId();
                options.contentType = "";

                response = sendRequest(options);
            }
        }

        return response;
    }

    @Override
    public RemoteService login(String userName, String password) throws ApiException {
        // Stored before the request, so refresh uses these even if this login fails.
        this.userName = userName;
        this.password = password;

        String sessionId = requestLogin(userName, password);
        // On an empty id, callers get null and any earlier PortalClient stays in the session
        // field.
        if (sessionId.length() == 0) {
            return null;
        }

        this.session = new PortalClient(this, sessionId, this.context, this.subject);
        return this.session;
    }

    @Override
    public Session.Pair registerUser(String user, String deviceId, String deviceName,
                                     String deviceType, String osVersion, String appVersion) throws ApiException {
        ExecuteOptions options = new ExecuteOptions();
        String path;

        if (user == null) {
            path = "";
        } else if (user.contains("\\")) {
            // The regex \\\\ matches a single backslash; any text after a second backslash is
            // dropped.
            String[] parts = user.split("\\\\");
            final String userName = parts[1];
            final String domain = parts[0];
            path = "domains/" + domain + "/adUsers/" + userName;
        } else {
            path = "users/" + user;
        }

        options.requestId = "/ServicesPortal/public/" + path;
        options.request = this.context.sessionInfo.attachMobileDevice(deviceId, deviceName,
                deviceType, osVersion, appVersion);
        options.outputStream = new ResponseBuffer();

        HttpResponse response = this.executeWithRedirects(options);

        return this.context.parameters.parseRegistration(response, options.outputStream.toString());
    }

    @Override
    public Session.Credentials getPublicInfo() throws ApiException {
        ExecuteOptions options = new ExecuteOptions();
        options.requestId = "/ServicesPortal/public/publicInfo?format=jsonext";
        // URL-encoded body with null content; the query asks for the jsonext format.
        options.request = new HttpRequest(BodyType.URLENCODE, null);
        options.outputStream = new ResponseBuffer();

        HttpResponse response = this.executeWithRedirects(options);

        return this.context.parameters.parseServerInfo(response, options.outputStream.toString());
    }

    @Override
    public void addObserver(RemoteService.ChangeObserver observer) {
        this.subject.setChangeObserver(observer);
    }

    /**
     * Logs in again with the stored credentials and puts the new id on the current PortalClient,
     * so an earlier successful login must have set the session field.
     */
    public void refresh(RemoteService service) throws ApiException {
        String sessionId = requestLogin(this.userName, this.password);
        this.session.setSessionId(sessionId);
    }

    public void setCallbacks(ContentSubmitter subject) {
        this.subject = subject;
    }

    @Override
    public ContentSubmitter getCallbacks() {
        return this.subject;
    }
}
