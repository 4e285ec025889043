/*
 * Passes the request's item id to cancelUpload on the ViewController taken from the service
 * registry, as a foreground use case; the response has no fields.
 */
package app.usecase.items;

import app.session.ServiceRegistry;
import app.transport.ViewController;

public class ItemIdUseCaseImpl implements ItemIdUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemIdResponse execute(ItemIdRequest request, ServiceRegistry sr) {
        ItemIdResponse res = new ItemIdResponse();
        ViewController controller = sr.get(ViewController.class);
        controller.cancelUpload(request.itemId);
        return res;
    }
}
