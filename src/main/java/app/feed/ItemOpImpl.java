/*
 * Gets an item's text from the remote service, opening a session first when the registry holds no
 * service. The useCache flag chooses which request is made, and the caller's requestTag is copied
 * back as the result's itemId.
 */
package app.feed;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

/**
 * Operation implementation.
 * Fetches an item either from a feed entry or by key.
 */
public class ItemOpImpl implements ItemOp {

    @Override
    public ItemResult execute(ItemParams params, ServiceRegistry registry) throws ApiException {
        // get remote service
        RemoteService remoteService = registry.get(RemoteService.class);

        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // fetch item
        String itemText;

        // With useCache set, only feedEntry is sent. Otherwise itemKey, fetchType, forceRefresh
        // and since are sent and feedEntry is ignored.
        if (params.useCache) {
            itemText = remoteService.createSharedLink(params.feedEntry);
        }
        else {
            // fetch item
            itemText = remoteService.createShareLink(
                params.itemKey,
                params.fetchType,
                params.forceRefresh,
                params.since);
        }

        ItemResult result = new ItemResult();
        result.itemId = params.requestTag;
        result.itemText = itemText;

        return result;
    }

}
