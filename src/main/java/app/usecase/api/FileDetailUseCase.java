package app.usecase.api;

import app.usecase.UseCase;
import app.usecase.api.model.SharePermissions;

/**
 * Saves the collaborators and permissions of an item.
 */
public interface FileDetailUseCase extends UseCase<FileDetailUseCase.FileDetailRequest, FileDetailUseCase.FileDetailResponse> {

    public static class FileDetailRequest {
        public String fileId;
        public SharePermissions permissions;
        /**
         * The number of new shares; echoed in the response.
         */
        public int version;
        /**
         * The collaborator name when a single share is added; echoed in the response.
         */
        public String label;
    }

    public static class FileDetailResponse {
        public SharePermissions permissions;
        public int version;
        public String label;
    }
}
