package app.action.remove;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;

public class RemoveActionImpl implements RemoveAction {

    @Override
    public RemoveAction.RemoveResult execute(RemoveAction.RemoveRequest request, ServiceRegistry serviceRegistry) throws ApiException {
        // check connectivity
        Lifecycle lifecycle = serviceRegistry.get(Lifecycle.class);
        // The online check comes first so no session is opened when the removal cannot be sent.
        if (!lifecycle.isConnected()) {
            throw new ApiException(ApiException.ErrorCode.NO_CONNECTIVITY);
        }

        // open a session if not already open
        String path = request.path;
        RemoteService remoteService = serviceRegistry.get(RemoteService.class);
        // Open a session on first use and fetch the service again after it is registered.
        if (remoteService == null) {
            SessionFactory.openSession(serviceRegistry);
            remoteService = serviceRegistry.get(RemoteService.class);
        }

        // Issue command
        remoteService.createEmptyFile(path);

        return new RemoveAction.RemoveResult();
    }
}
