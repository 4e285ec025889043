package app.action.rename;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class RenameActionImpl implements RenameAction {

    @Override
    public RenameAction.RenameResult execute(RenameAction.RenameRequest request, ServiceRegistry serviceRegistry) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = serviceRegistry.get(RemoteService.class);
        // No online check is made here; a session is opened on demand and the service looked up
        // again.
        if (remoteService == null) {
            SessionFactory.openSession(serviceRegistry);
            remoteService = serviceRegistry.get(RemoteService.class);
        }

        // Issue command
        remoteService.updateMetadata(request.from, request.to);

        // Return the results
        return new RenameResult();
    }
}
