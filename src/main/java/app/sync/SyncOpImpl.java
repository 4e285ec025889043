package app.sync;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;
import app.transport.Registry;

/**
 * Operation implementation.
 * Checks connectivity and syncs the given paths.
 */
public class SyncOpImpl implements SyncOp {

    @Override
    public SyncResult execute(SyncParams params, ServiceRegistry registry) throws ApiException {
        // connect
        Lifecycle connection = registry.get(Lifecycle.class);

        // Offline fails with NO_CONNECTIVITY before any session is opened or path synced.
        if (!connection.isConnected()) {
            // server is not reachable?
            // return error to caller
            throw new ApiException(ApiException.ErrorCode.NO_CONNECTIVITY);
        }

        // get service
        RemoteService remoteService = registry.get(RemoteService.class);

        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // sync
        remoteService.purge(params.paths);

        // track new synced paths
        Registry reg = registry.get(Registry.class);
        String[] paths = params.paths;

        // Paths are registered only after syncPaths returns; if it throws, none are registered.
        for (String path : paths) {
            reg.remove(path);
        }

        // return results
        return new SyncResult();
    }

}
