package app.usecase.api;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;
import app.usecase.api.model.ItemList;

public class FolderListUseCaseImpl implements FolderListUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public FolderListResponse execute(FolderListRequest request, ServiceRegistry sr) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = sr.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(sr);
            remoteService = sr.get(RemoteService.class);
        }

        ItemList list = remoteService.listShares(request.recipient);
        FolderListResponse res = new FolderListResponse();
        // The search text goes back with the items, so the caller can drop replies to an older
        // search.
        res.folderName = request.recipient.getDescription();
        res.items = list.items;
        res.hasMore = list.hasMore;
        return res;
    }
}
