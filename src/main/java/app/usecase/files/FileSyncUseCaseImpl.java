/*
 * Runs a folder sync as a background use case. It first records the display name in the recent
 * items list, then fills transfer parameters from the request and returns only the handle from the
 * transfer result.
 */
package app.usecase.files;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.transfer.TransferOp;
import app.transfer.TransferOpImpl;

public class FileSyncUseCaseImpl implements FileSyncUseCase {

    private void addToRecent(FileSyncRequest request, ServiceRegistry sr) {
        RecentItemsUseCase.RecentItemsRequest req = new RecentItemsUseCase.RecentItemsRequest();
        req.item = request.displayName;
        new RecentItemsUseCaseImpl().execute(req, sr);
    }


    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public FileSyncResponse execute(FileSyncRequest request, ServiceRegistry sr) throws ApiException {
        // Recorded before the transfer starts, so the name stays in the recent list even if the
        // transfer then throws ApiException.
        addToRecent(request, sr);
        FileSyncResponse res = new FileSyncResponse();
        TransferOp.TransferParams params = new TransferOp.TransferParams();
        params.useCache = request.starred;
        params.token = request.path;
        params.title = request.displayName;
        params.options = request.sortMode;
        params.restart = request.includeTrashed;
        // 'backups' and 'backups/photos' select BACKUP, while 'backupsX' and 'docs/backups' select
        // PERSONAL; path must be non-null here.
        params.kind = request.path.equals("backups") || request.path.startsWith("backups/") ? TransferOp.TransferKind.BACKUP : TransferOp.TransferKind.PERSONAL;
        TransferOp op = new TransferOpImpl();
        res.result = op.execute(params, sr).handle;
        return res;
    }
}
