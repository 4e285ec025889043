/*
 * Renames a remote item: execute gets the registry's RemoteService, opening a session when none is
 * registered, passes the request's ItemLocation to rename and returns the resulting task in an
 * ItemResult.
 */
package app.item;

import app.session.ApiException;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class ItemHandler implements ItemQuery {

    @Override
    public ItemResult execute(ItemRequest request, ServiceRegistry registry) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = registry.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            // Read again after openSession, so rename uses the service registered by then.
            remoteService = registry.get(RemoteService.class);
        }

        // Issue command; get back the rename task
        FileMetadata metadata = remoteService.rename(request.item);

        ItemResult result = new ItemResult();
        result.result = metadata;
        return result;
    }
}
