package app.session2;

import app.session.ApiException;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;

/**
 * Operation implementation.
 * Fetches file metadata from the remote service.
 */
public class SessionOpImpl implements SessionOp {

    @Override
    public SessionResult execute(SessionParams params, ServiceRegistry registry) throws ApiException {
        // connect
        Lifecycle connection = registry.get(Lifecycle.class);

        // Offline is reported as NO_CONNECTIVITY before any session is opened.
        if (!connection.isConnected()) {
            // server is not reachable?
            // return error to caller
            throw new ApiException(ApiException.ErrorCode.NO_CONNECTIVITY);
        }

        // check service
        RemoteService remoteService = registry.get(RemoteService.class);

        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // fetch metadata
        FileMetadata metadata = remoteService.resolveConflicts(params.ids, params.options);

        // return results
        SessionResult result = new SessionResult();
        // The fetched metadata is returned as is, null included.
        result.session = metadata;
        return result;
    }

}
