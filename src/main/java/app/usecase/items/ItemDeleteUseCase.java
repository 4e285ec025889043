/*
 * The request holds one item id and the response is empty.
 */
package app.usecase.items;

import app.usecase.UseCase;

public interface ItemDeleteUseCase extends UseCase<ItemDeleteUseCase.ItemDeleteRequest, ItemDeleteUseCase.ItemDeleteResponse> {

    public static class ItemDeleteRequest {
        /**
         * Passed by the implementation to the view controller's resumeUpload.
         */
        public int itemId;

    }

    public static class ItemDeleteResponse {

    }

}
