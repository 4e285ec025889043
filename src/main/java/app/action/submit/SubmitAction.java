package app.action.submit;

import app.action.Action;
import app.session.FileMetadata;
import app.session.FilePaths;

import java.util.List;

/**
 * Submits a list of page paths and returns the resulting metadata.
 */
public interface SubmitAction extends Action<SubmitAction.SubmitRequest, SubmitAction.SubmitResult> {
    class SubmitRequest {
        public List<FilePaths> pages;
    }

    class SubmitResult {
        public FileMetadata data;
    }
}
