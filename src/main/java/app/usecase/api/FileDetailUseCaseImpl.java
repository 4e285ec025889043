package app.usecase.api;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

public class FileDetailUseCaseImpl implements FileDetailUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public FileDetailResponse execute(FileDetailRequest request, ServiceRegistry sr) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = sr.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(sr);
            remoteService = sr.get(RemoteService.class);
        }

        FileDetailResponse res = new FileDetailResponse();
        res.permissions = remoteService.getFilePermissions(request);
        // The count and the label of the request are handed back for the caller's message.
        res.version = request.version;
        res.label = request.label;
        return res;
    }
}
