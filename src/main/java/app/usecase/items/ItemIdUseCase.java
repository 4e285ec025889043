package app.usecase.items;

import app.usecase.UseCase;

public interface ItemIdUseCase extends UseCase<ItemIdUseCase.ItemIdRequest, ItemIdUseCase.ItemIdResponse> {

    /**
     * Passed unchanged to the view controller's cancelUpload.
     */
    public static class ItemIdRequest {
        public int itemId;

    }

    public static class ItemIdResponse {

    }

}
