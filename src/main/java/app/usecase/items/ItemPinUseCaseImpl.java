/*
 * Keeps a capped history of recent uploads in user settings as a foreground use case. Stored
 * descriptor strings are parsed into entries on load. When the request carries an upload state, it
 * becomes a new entry at the front and the whole list is re-serialized and saved. The static
 * loader also serves the item list use case.
 */
package app.usecase.items;

import android.net.Uri;

import app.session.ServiceRegistry;
import app.session.UploadManager;
import app.transport.UserSettings;
import app.usecase.items.ListEntry.TimedListEntry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class ItemPinUseCaseImpl implements ItemPinUseCase {

    /**
     * Copies the upload state's start time, file name, id and destination path into the entry's
     * timestamp, key, rank and label.
     */
    private TimedListEntry toEntry(UploadManager.UploadState filter) {
        TimedListEntry ret = new TimedListEntry();
        ret.timestamp = filter.startTime;
        ret.key = filter.fileName;
        ret.rank = filter.id;
        ret.label = filter.destinationPath;
        return ret;
    }

    public static ArrayList<TimedListEntry> loadEntries(UserSettings settings) {

        // 1. Load existing entries
        Set<String> entries = settings.getRecentUploads();
        if (null == entries) {
            entries = new LinkedHashSet<String>();
        }
        return parseEntries(entries);
    }

    // Each entry is stored as "key:label:timestamp:rank", key and label URI-encoded so that a ':'
    // in them stays apart from the separators
    private static ArrayList<TimedListEntry> parseEntries(Set<String> entries) {
        ArrayList<TimedListEntry> ret = new ArrayList<TimedListEntry>();
        for (String p : entries) {
            TimedListEntry entry = new TimedListEntry();
            // Fewer than four parts throws ArrayIndexOutOfBoundsException, and a non-numeric
            // timestamp or rank throws NumberFormatException.
            String [] parts = p.split(":");
            // Decoding reverses serializeEntries: a stored key 'a%3Ab' reads back as 'a:b'.
            entry.key = Uri.decode(parts[0]);
            entry.label = Uri.decode(parts[1]);
            entry.timestamp = Long.parseLong(parts[2]);
            entry.rank = Integer.parseInt(parts[3]);
            ret.add(entry);
        }
        return ret;
    }

    private Set<String> serializeEntries(ArrayList<TimedListEntry> list) {
        // Entries whose four fields all match produce the same string and collapse into one, so
        // the saved count can be smaller than the list's size.
        Set<String> ret = new LinkedHashSet<String>();
        for (TimedListEntry entry : list) {
            // A key 'report.pdf', label '/docs', timestamp 500 and rank 7 give
            // 'report.pdf:%2Fdocs:500:7'.
            ret.add("" + Uri.encode(entry.key) + ":" + Uri.encode(entry.label) + ":" + entry.timestamp + ":" + entry.rank);
        }
        return ret;
    }

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemPinResponse execute(ItemPinRequest request, ServiceRegistry sr) {

        ItemPinResponse res = new ItemPinResponse();
        UserSettings settings = sr.get(UserSettings.class);

        // 1. Load existing entries
        ArrayList<TimedListEntry> list = loadEntries(settings);

        // 2. Transform input filter to TimedListEntry
        if (null != request.filter) {
            // A full list of 100 loses its last, oldest entry before the new one goes to index 0,
            // so the size stays 100.
            if (list.size() == 100) {
                list.remove(list.size() - 1);
            }
            list.add(0, toEntry(request.filter));
            // 3. Save existing and new entry
            Set<String> descriptors = serializeEntries(list);
            settings.setRecentUploads(descriptors);
        }

        // 3. Copy to result buffer
        res.entries = list.toArray(new TimedListEntry[list.size()]);

        return res;
    }
}
