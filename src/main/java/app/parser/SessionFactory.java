/*
 * Builds ready-to-use PortalSession objects from one HTTP transport and one ResponseCache, both
 * shared by every session this factory creates. Each createSession call first cancels the
 * transport request with the given id. It then gives the new session its own request builder,
 * response parser and context. Before returning, it wires a caching request handler with its own
 * thread-pool dispatcher in as the session's callbacks.
 */
package app.parser;

import app.http.HttpTransport;
import app.net.cache.CachingRequestHandler;
import app.net.cache.PortalRequestHandler;
import app.net.cache.ResponseCache;
import app.net.cache.ThreadPoolDispatcher;
import app.transport.Session;

public class SessionFactory implements Session.SessionFactory {

    private final HttpTransport httpClient;
    private final ResponseCache handlerFactory;

    public SessionFactory(HttpTransport httpClient, ResponseCache handlerFactory) {
        this.httpClient = httpClient;
        this.handlerFactory = handlerFactory;
    }

    /**
     * Must run before the session is returned, because PortalSession.login and addObserver both
     * read the callbacks set here.
     */
    private void connectChain(RequestContext context, PortalSession session) {
        PortalRequestHandler handler = new PortalRequestHandler(session, context);
        ThreadPoolDispatcher dispatcher = new ThreadPoolDispatcher();
        session.setCallbacks(new CachingRequestHandler(handler, dispatcher, handlerFactory));
    }

    @Override
    public Session createSession(String requestId) {
        // Any request still running under this id is cancelled before the replacement session
        // exists.
        this.httpClient.cancelRequest(requestId);

        PortalRequestBuilder builder = new PortalRequestBuilder();
        ResponseParser parser = new ResponseParser();
        // Builder and parser are new per session, while the transport is the factory's shared one.
        RequestContext context = new RequestContext(builder, parser, this.httpClient);
        PortalSession session = new PortalSession(context);
        connectChain(context, session);

        return session;
    }

}
