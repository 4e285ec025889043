/*
 * Passes the request's item id to resumeUpload on the ViewController taken from the service
 * registry, as a foreground use case, and returns an empty response.
 */
package app.usecase.items;

import app.session.ServiceRegistry;
import app.transport.ViewController;

public class ItemDeleteUseCaseImpl implements ItemDeleteUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemDeleteResponse execute(ItemDeleteRequest request, ServiceRegistry sr) {
        ItemDeleteResponse res = new ItemDeleteResponse();
        ViewController controller = sr.get(ViewController.class);
        controller.resumeUpload(request.itemId);
        return res;
    }
}
