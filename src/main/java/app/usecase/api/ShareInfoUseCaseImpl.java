package app.usecase.api;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class ShareInfoUseCaseImpl implements ShareInfoUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public ShareInfoResponse execute(ShareInfoRequest request, ServiceRegistry sr) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = sr.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(sr);
            remoteService = sr.get(RemoteService.class);
        }

        ShareInfoResponse res = remoteService.getShareInfo(request);
        // The invitee is handed back, so the caller can add it with the checked settings.
        res.item = request.item;
        return res;
    }
}
