package app.action.fetch;

import app.action.Action;
import app.session.FileMetadata;

/**
 * Fetches metadata for a path; limit is handed to the remote service unchanged.
 */
public interface FetchAction extends Action<FetchAction.FetchRequest, FetchAction.FetchResult> {
    class FetchRequest {
        public String path;
        public int limit;
    }

    class FetchResult {
        public FileMetadata data;
    }
}
