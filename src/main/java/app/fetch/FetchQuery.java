package app.fetch;

import app.action.Action;
import app.session.FileMetadata;
import app.session.SharedItem;

/**
 * Restores deleted items; the result is the server task that carries out the restore.
 */
public interface FetchQuery extends Action<FetchQuery.FetchRequest, FetchQuery.FetchResult> {

    class FetchRequest {
        public SharedItem[] items;

        public FetchRequest(SharedItem... items) {
            this.items = items;
        }
    }

    class FetchResult {
        public FileMetadata result;
    }
}
