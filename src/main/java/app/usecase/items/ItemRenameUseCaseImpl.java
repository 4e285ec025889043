/*
 * Calls upload on the UploadManager taken from the service registry, passing the request's name
 * and then its path, as a background use case, and returns an empty response.
 */
package app.usecase.items;

import app.session.ServiceRegistry;
import app.session.UploadManager;

public class ItemRenameUseCaseImpl implements ItemRenameUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemRenameResponse execute(ItemRenameRequest request, ServiceRegistry sr) {
        ItemRenameResponse res = new ItemRenameResponse();
        UploadManager controller = sr.get(UploadManager.class);
        controller.upload(request.name, request.path);
        return res;
    }
}
