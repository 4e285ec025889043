package app.action.download;

import app.action.Action;
import app.transport.ProgressCallback;

import java.util.Date;

/**
 * Downloads path locally; the result gives the path and the server's modified time.
 */
public interface DownloadAction extends Action<DownloadAction.DownloadRequest, DownloadAction.DownloadResult> {
    class DownloadRequest {
        public String path;
        public ProgressCallback options;
    }

    class DownloadResult {
        public String path;
        public Date modified;
    }
}
