package app.action.remove;

import app.action.Action;

/**
 * Creates an empty remote file at path; the result carries no data.
 */
public interface RemoveAction extends Action<RemoveAction.RemoveRequest, RemoveAction.RemoveResult> {
    class RemoveRequest {
        public String path;
    }

    class RemoveResult {
    }
}
