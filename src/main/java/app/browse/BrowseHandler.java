package app.browse;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

/**
 * Lists the previous versions of a file, or the snapshots of a folder.
 */
public class BrowseHandler implements BrowseQuery {

    @Override
    public BrowseResult execute(BrowseRequest request, ServiceRegistry registry) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = registry.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        BrowseResult result = new BrowseResult();
        result.entries = request.isDirectory ? remoteService.listSnapshots(request.path) : remoteService.listVersions(request.path);
        return result;
    }
}
