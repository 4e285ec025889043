package app.action.fetch;

import app.session.ApiException;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class FetchActionImpl implements FetchAction {

    @Override
    public FetchResult execute(FetchRequest request, ServiceRegistry registry) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = registry.get(RemoteService.class);
        // No registered remote service means no session yet; opening one is expected to register
        // it, so the registry is queried again.
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // Issue command; get back fetch data
        FileMetadata metadata = remoteService.getBackgroundTask(request.path, request.limit);

        // Return the results
        FetchResult result = new FetchResult();
        result.data = metadata;

        return result;
    }
}
