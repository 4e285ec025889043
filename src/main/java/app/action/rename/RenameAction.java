package app.action.rename;

import app.action.Action;

/**
 * Renames a remote item from one path to another; no result data.
 */
public interface RenameAction extends Action<RenameAction.RenameRequest, RenameAction.RenameResult> {
    class RenameRequest {
        public String from;
        public String to;
    }

    class RenameResult {
    }
}
