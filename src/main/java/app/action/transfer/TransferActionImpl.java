package app.action.transfer;

import app.session.ApiException;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;

public class TransferActionImpl implements TransferAction {

    @Override
    public TransferAction.TransferResult execute(TransferAction.TransferRequest request, ServiceRegistry serviceRegistry) throws ApiException {
        // check connectivity
        Lifecycle lifecycle = serviceRegistry.get(Lifecycle.class);
        // Fail with NO_CONNECTIVITY before any session is opened, so an offline transfer never
        // reaches the remote service.
        if (!lifecycle.isConnected()) {
            throw new ApiException(ApiException.ErrorCode.NO_CONNECTIVITY);
        }

        // open a session if not already open
        RemoteService remoteService = serviceRegistry.get(RemoteService.class);
        // Open a session on first use, then look the service up again once it is registered.
        if (remoteService == null) {
            SessionFactory.openSession(serviceRegistry);
            remoteService = serviceRegistry.get(RemoteService.class);
        }

        // Issue command; get back transfer data
        FileMetadata transferData = remoteService.copy(request.mode, request.items, request.target, request.path);

        // Return the results
        TransferResult result = new TransferResult();
        result.data = transferData;

        return result;
    }
}
