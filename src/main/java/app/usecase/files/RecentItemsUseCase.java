/*
 * Holds an item to add and an old item to remove from the recent list, plus the resulting list and
 * the removed item's index.
 */
package app.usecase.files;

import app.usecase.UseCase;

public interface RecentItemsUseCase extends UseCase<RecentItemsUseCase.RecentItemsRequest, RecentItemsUseCase.RecentItemsResponse> {

    public static class RecentItemsRequest {
        public String item;
        public String oldItem;

    }

    public static class RecentItemsResponse {
        public String[] items;
        public Integer removedIndex;
    }
}
