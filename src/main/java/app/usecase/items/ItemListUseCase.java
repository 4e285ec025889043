/*
 * Declares the request and response for a snapshot of the item lists. The request holds an
 * optional listener for later changes. The response holds three lists: active uploads as counted
 * entries, recent uploads as timed entries and failed uploads as file entries.
 */
package app.usecase.items;

import app.usecase.UseCase;
import app.usecase.items.ListEntry.CountedListEntry;
import app.usecase.items.ListEntry.FileListEntry;
import app.usecase.items.ListEntry.TimedListEntry;

import java.util.List;

public interface ItemListUseCase extends UseCase<ItemListUseCase.ItemListRequest, ItemListUseCase.ItemListResponse> {

    public static class ItemListRequest {

        public ItemListListener listener;

    }

    public static class ItemListResponse {

        public List<CountedListEntry> notes;
        public List<TimedListEntry> timedEntries;
        public List<FileListEntry> files;

    }

    public interface ItemListListener {

        void onRefresh();

        void onNoteAdded(CountedListEntry entry);

        void onFileAdded(FileListEntry entry);

        void onTimedEntryAdded(TimedListEntry timedEntry);

        void onNoteRemoved(CountedListEntry entry);

        void onNoteUpdated(CountedListEntry entry);
    }
}
