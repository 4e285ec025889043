/*
 * Resends an invitation: execute gets the RemoteService, opening a session when none is
 * registered, passes the whole request to share and returns an empty response.
 */
package app.usecase.api;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class ShareUseCaseImpl implements ShareUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public ShareResponse execute(ShareRequest request, ServiceRegistry sr) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = sr.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(sr);
            remoteService = sr.get(RemoteService.class);
        }

        // The caller gets no data back; returning normally is its only sign that the invitation
        // went out.
        remoteService.share(request);
        return new ShareResponse();
    }
}
