/*
 * Holds a path and a name for the upload manager's upload call; the response is empty.
 */
package app.usecase.items;

import app.usecase.UseCase;

public interface ItemRenameUseCase extends UseCase<ItemRenameUseCase.ItemRenameRequest, ItemRenameUseCase.ItemRenameResponse> {

    public static class ItemRenameRequest {
        public String path;
        public String name;
    }

    public static class ItemRenameResponse {
    }

}
