/*
 * Builds a snapshot of active, recent and failed uploads as a foreground use case. When the caller
 * supplies a listener, it is first registered on the UploadManager.
 */
package app.usecase.items;

import app.session.ServiceRegistry;
import app.session.UploadManager;
import app.transport.UserSettings;

public class ItemListUseCaseImpl implements ItemListUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemListResponse execute(ItemListRequest request, ServiceRegistry sr) {
        ItemListResponse res = new ItemListResponse();
        UploadManager controller = sr.get(UploadManager.class);
        // With a null listener setListener is not called, so the manager's current listener is
        // left untouched.
        if (null != request.listener) {
            controller.setListener(request.listener);
        }
        res.notes = controller.getActiveUploads();
        res.timedEntries = ItemPinUseCaseImpl.loadEntries(sr.get(UserSettings.class));
        res.files = controller.getFailedUploads();
        return res;
    }
}
