/*
 * Bundles the request builder, response parser and HTTP transport that one PortalSession uses for
 * every call it makes.
 */
package app.parser;

import app.http.HttpTransport;

public class RequestContext {

    public final PortalRequestBuilder sessionInfo;
    public final ResponseParser parameters;
    /**
     * Package-private, so only classes in app.parser reach the transport directly.
     */
    final HttpTransport httpClient;

    public RequestContext(PortalRequestBuilder sessionInfo,
                          ResponseParser parameters,
                          HttpTransport httpClient) {
        this.sessionInfo = sessionInfo;
        this.parameters = parameters;
        this.httpClient = httpClient;
    }

}
