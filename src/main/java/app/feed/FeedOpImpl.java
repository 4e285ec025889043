/*
 * Looks up the remote service and opens a session through SessionFactory when the registry holds
 * none. It then lists the shared links at the request's feed URL and wraps them in a FeedResult.
 */
package app.feed;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

import java.util.ArrayList;

/**
 * Operation implementation.
 * Fetches feed entries.
 */
public class FeedOpImpl implements FeedOp {

    @Override
    public FeedResult execute(FeedParams params, ServiceRegistry registry) throws ApiException {
        // get remote service
        RemoteService remoteService = registry.get(RemoteService.class);

        // After openSession the registry is read again, and its service is used rather than a
        // value returned by the call.
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        ArrayList<SharedLink> entries = remoteService.listSharedLinks(params.feedUrl);

        // result, return response..
        FeedResult result = new FeedResult();
        result.entries = entries;
        return result;
    }

}
