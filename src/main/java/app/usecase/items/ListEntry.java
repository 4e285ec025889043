/*
 * Base list entry with a key and a rank, plus three subclasses that add size and count, a label
 * and timestamp, or an ErrorCode field and title.
 */
package app.usecase.items;

import app.session.ApiException.ErrorCode;

public class ListEntry {

    public String key;
    public int rank;

    public static class CountedListEntry extends ListEntry {
        public long size;
        public int count;
    }

    public static class TimedListEntry extends ListEntry {
        public String label;
        public long timestamp;
    }

    public static class FileListEntry extends ListEntry {
        public ErrorCode file;
        public String title;
    }
}
