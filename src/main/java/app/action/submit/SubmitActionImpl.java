package app.action.submit;

import app.session.ApiException;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;

public class SubmitActionImpl implements SubmitAction {

    @Override
    public SubmitResult execute(SubmitRequest request, ServiceRegistry registry) throws ApiException {
        // check connectivity
        Lifecycle lifecycle = registry.get(Lifecycle.class);
        // Reject offline requests with NO_CONNECTIVITY before opening a session or sending pages.
        if (!lifecycle.isConnected()) {
            throw new ApiException(ApiException.ErrorCode.NO_CONNECTIVITY);
        }

        // open a session if not already open
        RemoteService remoteService = registry.get(RemoteService.class);
        // Open a session on first use, then re-read the service the session registered.
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // Issue command; get back submit data
        FileMetadata metadata = remoteService.delete(request.pages);

        // Return the results
        SubmitResult result = new SubmitResult();
        result.data = metadata;

        return result;
    }
}
