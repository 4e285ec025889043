/*
 * Request holds an optional upload state to record; the response returns the stored recent-upload
 * entries in list order.
 */
package app.usecase.items;

import app.session.UploadManager.UploadState;
import app.usecase.UseCase;
import app.usecase.items.ListEntry.TimedListEntry;

public interface ItemPinUseCase extends UseCase<ItemPinUseCase.ItemPinRequest, ItemPinUseCase.ItemPinResponse> {

    public static class ItemPinRequest {
        public UploadState filter;
    }

    public static class ItemPinResponse {
        public TimedListEntry[] entries;
    }

}
