/*
 * Resets the UploadManager taken from the service registry as a foreground use case and returns an
 * empty response; the request carries no data.
 */
package app.usecase.items;

import app.session.ServiceRegistry;
import app.session.UploadManager;

public class ItemClearUseCaseImpl implements ItemClearUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemClearResponse execute(ItemClearRequest request, ServiceRegistry sr) {
        ItemClearResponse res = new ItemClearResponse();
        UploadManager controller = sr.get(UploadManager.class);
        controller.reset();
        return res;
    }
}
