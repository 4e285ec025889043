/*
 * Maintains the saved list of recent searches as a foreground use case. It loads the saved set
 * into a list, removes the old item if one is given, moves the new item to the front, and writes
 * the list back only when a step changed it.
 */
package app.usecase.files;

import app.session.ServiceRegistry;
import app.transport.UserSettings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class RecentItemsUseCaseImpl implements RecentItemsUseCase {

    private ArrayList<String> loadRecent(UserSettings settings) {
        Set<String> list = settings.getRecentSearches();
        // No saved value yields an empty list, so the first call starts from nothing.
        if (list == null) {
            list = new LinkedHashSet<String>();
        }
        return new ArrayList<String>(list);
    }

    // Moves the item to the front, keeping at most five entries
    private boolean addRecent(RecentItemsRequest req, ArrayList<String> list) {
        if (list.contains(req.item)) {
            list.remove(req.item);
        }
        // Checked after any duplicate is removed: adding 'f' to [a,b,c,d,e] gives [f,a,b,c,d],
        // while adding 'c' gives [c,a,b,d,e] with nothing dropped.
        if (5 == list.size()) {
            list.remove(list.size() - 1);
        }
        list.add(0, req.item);
        return true;
    }

    private int removeRecent(RecentItemsRequest req, ArrayList<String> list) {
        int index = list.indexOf(req.oldItem);
        if (-1 != index) {
            list.remove(index);
        }
        return index;
    }

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public RecentItemsResponse execute(RecentItemsRequest request, ServiceRegistry sr) {

        // 1. Allocate response storage
        RecentItemsResponse res = new RecentItemsResponse();

        // 2. Find result storage
        UserSettings service = sr.get(UserSettings.class);

        // 3. Write to result storage
        ArrayList<String> list = loadRecent(service);
        boolean modified = false;
        // Removal runs before the add, so removedIndex is the old item's position in the saved
        // list; it stays null when the item is absent.
        if (null != request.oldItem) {
            int index = removeRecent(request, list);
            if (-1 != index) {
                res.removedIndex = index;
                modified = true;
            }
        }
        if (null != request.item) {
            modified = addRecent(request, list);
        }
        if (modified) {
            // Skipped when nothing changed; the LinkedHashSet keeps the list's order.
            service.setRecentSearches(new LinkedHashSet<String>(list));
        }
        res.items = list.toArray(new String [list.size()]);
        return res;
    }
}
