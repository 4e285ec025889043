/*
 * Declares the plain request and response holders for the sync use case. Its implementation copies
 * each request field onto transfer parameters and returns the resulting FolderInfo.
 */
package app.usecase.files;

import app.session.FolderInfo;
import app.transport.RemoteService;
import app.usecase.UseCase;

public interface FileSyncUseCase extends UseCase<FileSyncUseCase.FileSyncRequest, FileSyncUseCase.FileSyncResponse> {

    public static class FileSyncRequest {
        public String path;
        public String displayName;
        public boolean starred;
        public boolean includeTrashed;
        /**
         * Forwarded by the implementation as the transfer parameters' options.
         */
        public RemoteService.ChangeObserver sortMode;
    }

    public static class FileSyncResponse {
        public FolderInfo result;
    }
}
