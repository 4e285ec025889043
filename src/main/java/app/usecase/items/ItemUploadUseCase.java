/*
 * Names a source file, the index of the file system holding it and a destination folder; the
 * response is empty.
 */
package app.usecase.items;

import app.usecase.UseCase;

public interface ItemUploadUseCase extends UseCase<ItemUploadUseCase.ItemUploadRequest, ItemUploadUseCase.ItemUploadResponse> {

    public static class ItemUploadRequest {
        public String destinationFolder;
        public String sourcePath;
        public int fileSystemIndex;
    }

    public static class ItemUploadResponse {
    }
}
