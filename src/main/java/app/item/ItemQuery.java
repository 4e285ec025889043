package app.item;

import app.action.Action;
import app.session.FileMetadata;

/**
 * Renames a remote item; the result is the server task that carries out the rename.
 */
public interface ItemQuery extends Action<ItemQuery.ItemRequest, ItemQuery.ItemResult> {

    class ItemRequest {
        public ItemLocation item;
    }

    class ItemResult {
        public FileMetadata result;
    }
}
