/*
 * Restores deleted items: execute gets the registry's RemoteService, opening a session when none
 * is registered, sends the request's items to undelete and returns the resulting task in a
 * FetchResult.
 */
package app.fetch;

import app.session.ApiException;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class FetchHandler implements FetchQuery {

    @Override
    public FetchResult execute(FetchRequest request, ServiceRegistry registry) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = registry.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            // Read again after openSession, so undelete uses the service registered by then.
            remoteService = registry.get(RemoteService.class);
        }

        // Issue command; get back the restore task
        FileMetadata metadata = remoteService.undelete(request.items);

        FetchResult result = new FetchResult();
        result.result = metadata;
        return result;
    }
}
