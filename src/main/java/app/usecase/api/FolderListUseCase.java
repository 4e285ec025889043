package app.usecase.api;

import app.usecase.UseCase;
import app.usecase.api.model.ShareItem;
import app.usecase.api.model.ShareRecipient;

import java.util.List;

/**
 * Searches the users or groups that can be invited to an item.
 */
public interface FolderListUseCase extends UseCase<FolderListUseCase.FolderListRequest, FolderListUseCase.FolderListResponse> {

    public static class FolderListRequest {
        /**
         * Created with the request, so callers set the search criteria on it directly.
         */
        public ShareRecipient recipient = new ShareRecipient();
    }

    public static class FolderListResponse {
        /**
         * The search text the items were found for.
         */
        public String folderName;
        public List<ShareItem> items;
        public boolean hasMore;
    }
}
