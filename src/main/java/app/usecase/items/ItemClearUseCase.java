/*
 * Empty request and response holders: the clear use case takes no input and returns nothing.
 */
package app.usecase.items;

import app.usecase.UseCase;

public interface ItemClearUseCase extends UseCase<ItemClearUseCase.ItemClearRequest, ItemClearUseCase.ItemClearResponse> {

    public static class ItemClearRequest {

    }

    public static class ItemClearResponse {

    }

}
