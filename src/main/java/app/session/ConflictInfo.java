package app.session;

import java.io.Serializable;

/**
 * The cursor of a copy, move or rename task: the source (the item at the destination, which a
 * conflict is about: the cursor's destResource) and the target (the item being copied, moved or
 * renamed: the cursor's srcResource), as the copy/move screens read them; the counters the server
 * reports, and how a conflict is to be resolved when the task is sent again. The counters are kept
 * as the text the server sent.
 */
public class ConflictInfo implements Serializable {

    private SharedItem source;
    private SharedItem target;

    public String bytesCount;
    public String filesCount;
    public String newSuggestedName;
    public String newSuggestedNameDate;
    public String totalBytes;
    public String totalFiles;
    public String upperLevelUrl;

    /**
     * Server error type of the conflict, e.g. "Conflict".
     */
    public String errorType;

    /**
     * How to resolve the conflict: "Rename", "Override" or "Skip".
     */
    public String handler;

    public boolean applyToAll;

    public SharedItem getSource() {
        return source;
    }

    public void setSource(SharedItem source) {
        this.source = source;
    }

    public SharedItem getTarget() {
        return target;
    }

    public void setTarget(SharedItem target) {
        this.target = target;
    }
}
