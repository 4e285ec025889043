package app.session2;

import app.action.Action;
import app.session.ConflictInfo;
import app.session.FileMetadata;
import app.session.FilePaths;

import java.util.List;

/**
 * Operation to fetch file metadata.
 */
public interface SessionOp extends Action<SessionOp.SessionParams, SessionOp.SessionResult> {

    /**
     * Result with fetched metadata.
     */
    class SessionResult {
        /**
         * Metadata for all requested ids comes back as one object.
         */
        public FileMetadata session;
    }

    /**
     * Request for metadata.
     */
    class SessionParams {
        public List<FilePaths> ids;
        /**
         * Passed along with the ids in the same fetch call.
         */
        public ConflictInfo options;
    }

}
