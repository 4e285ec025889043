package app.browse;

import app.action.Action;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Browsing the previous versions of a file or the snapshots of a folder.
 */
public interface BrowseQuery extends Action<BrowseQuery.BrowseRequest, BrowseQuery.BrowseResult> {

    /**
     * The path of the file or folder; a folder lists its snapshots, a file its versions.
     */
    class BrowseRequest {
        public String path;
        public boolean isDirectory;
    }

    class BrowseResult {
        public ArrayList<BrowseEntry> entries;
    }

    /**
     * One version or snapshot entry. Plain mutable holder; every field is public and set directly.
     */
    class BrowseEntry implements Serializable {
        public boolean isDirectory;
        public boolean isHidden;
        public boolean isRead;
        public String title;
        public String path;
        public String mimeType;
        public String thumbnail;
        public long size;
        public long modified;
        public long created;
        public long timestamp;

        public BrowseEntry() {
        }
    }
}
