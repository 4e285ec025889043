/*
 * Keeps the items available offline in a map keyed by URL-decoded path, saved as the
 * "offlineAccess" settings after each add, put and removal, and reports progress and state changes
 * to listeners keyed by path. init must run before the other calls, since it loads the map and
 * stores the registry used to reach the updater and the file systems. The updater is rescheduled
 * when the map goes from empty to one entry and its alarm is cancelled when the map becomes empty.
 * The stored file content lives in file system 0; remove and clearAll delete it together with the
 * entry.
 */
package com.melterio.storage;

import android.content.Context;
import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import storage.file.FileSystemManager;
import storage.file.SerializedFileSystem;
import storage.file.SettingsFileSystem;
import app.transport.Listener;
import app.transport.Registry;

import com.melterio.offline.OfflineFilesUpdater;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfflineItemsManager implements Registry {
    /**
     * Values are OfflineItem instances; keys are always URL-decoded before use.
     */
    private HashMap<String, Object> items;
    private SettingsFileSystem settingsFileSystem;
    private ServiceRegistry container;
    /**
     * One listener per key, where adding a second one for the same key replaces the first; the
     * "*?*" key also gets every item's state changes.
     */
    private HashMap<String, OfflineItemListener> listeners = new HashMap<>();
    private ArrayList<String> pendingKeys = new ArrayList<>();
    private Context context;
    private FileSystemManager provider;

    /**
     * Only the listener for this exact key is told, and the key isn't decoded here, so it must
     * match the key the listener was added under.
     */
    synchronized private void notifyProgress(String s, long current, long total) {
        if (listeners.containsKey(s)) {
            listeners.get(s).onProgress(s, current, total);
        }
    }

    synchronized private void notifyStateChanged(String s, OfflineItem.OfflineItemState updating) {
        var listener = listeners.get(s);
        if (listener != null) {
            listener.onStateChanged(s, updating);
        }
        // A listener registered under "*?*" receives the state changes of every item.
        listener = listeners.get("*?*");
        if (listener != null) {
            listener.onStateChanged(s, updating);
        }
    }

    /**
     * Reloads from storage when the saved map's hash differs from the one in memory. A null load
     * keeps the current map, but interrupted states are still reset.
     */
    private void refresh() {
        HashMap<String, Object> map = settingsFileSystem.loadSettings("offlineAccess");
        if (map == null || map.hashCode() != items.hashCode()) {
            if (map != null) {
                items = map;
            }
            restoreStates();
        }

    }

    public OfflineItemsManager(Context context, FileSystemManager provider) {
        this.context = context;
        this.provider = provider;
    }

    private SerializedFileSystem getBackend() {
        var broker = container.get(FileSystemManager.class);
        return (SerializedFileSystem) broker.getFileSystem(0);
    }

    /**
     * An item still downloading or updating when loaded is treated as interrupted and marked
     * failed. Each item is also put back under its decoded href. Iterating the list copy from
     * getItems lets the map change during the loop. Nothing is saved here.
     */
    private void restoreStates() {
        for (OfflineItem item : getItems()) {
            if (item.state == OfflineItem.OfflineItemState.DOWNLOADING) {
                item.state = OfflineItem.OfflineItemState.FAILED_DOWNLOAD;
            } else if (item.state == OfflineItem.OfflineItemState.UPDATING) {
                item.state = OfflineItem.OfflineItemState.FAILED_UPDATE;
            }
            items.put(StringUtils.urlDecode(item.sharedItem.href), item);
        }
    }

    /**
     * The key goes to the file system as given, without URL decoding.
     */
    private void removeFromStore(String key) {
        var store = getBackend();
        store.deleteFile(key);
    }

    private OfflineItem findItem(String key) {
        return (OfflineItem) items.get(StringUtils.urlDecode(key));
    }

    synchronized public List<OfflineItem> getItems() {
        var list = new ArrayList<OfflineItem>();
        for (var entry : items.entrySet()) {
            list.add((OfflineItem) entry.getValue());
        }

        return list;
    }

    /**
     * File system 2 holds the settings; a missing "offlineAccess" entry starts an empty map.
     */
    public void init(ServiceRegistry serviceRegistry) {
        settingsFileSystem = (SettingsFileSystem) provider.getFileSystem(2);
        this.items = settingsFileSystem.loadSettings("offlineAccess");
        if (this.items == null) {
            this.items = new HashMap<>();
        }
        container = serviceRegistry;
        restoreStates();
    }

    @Override
    synchronized public void remove(String key) {
        items.remove(StringUtils.urlDecode(key));
        try {
            settingsFileSystem.saveSettings("offlineAccess", items);
            // The stored file is deleted only after the save succeeds; if the save throws, the
            // content stays.
            removeFromStore(key);
        } catch (ApiException exception) {
            exception.printStackTrace();
        }
        if (items.size() == 0) {
            var offlineFilesUpdater = (OfflineFilesUpdater) container.get(Listener.class);
            offlineFilesUpdater.cancelAlarm();
        }
    }

    /**
     * The state is changed and saved, but only progress listeners are told; progress is sent even
     * for an unknown key.
     */
    public void updateProgress(String key, long current, long total, OfflineItem.OfflineItemState status) {
        var item = findItem(key);
        if (item != null && item.state != status) {
            item.state = status;
            putItem(key, item);
        }
        notifyProgress(key, current, total);
    }

    /**
     * An existing entry is replaced by a fresh DOWNLOADING item. Starting from an empty map,
     * adding "a" takes the size from 0 to 1 and reschedules the updater; adding "a" again leaves
     * it at 1 and does not.
     */
    synchronized public void addItem(String key, SharedItem sharedItem) {
        int osize = this.items.size();
        var item = new OfflineItem(sharedItem, OfflineItem.OfflineItemState.DOWNLOADING);
        items.put(StringUtils.urlDecode(key), item);
        try {
            settingsFileSystem.saveSettings("offlineAccess", items);
        } catch (ApiException exception) {
            exception.printStackTrace();
        }

        if (items.size() == 1 && osize != items.size()) {
            var offlineFilesUpdater = (OfflineFilesUpdater) container.get(Listener.class);
            offlineFilesUpdater.reschedule(container);
        }

    }

    public void addListener(String key, OfflineItemListener listener) {
        listeners.put(key, listener);
    }

    /**
     * Nothing happens unless the state actually changes. A positive size is stored in
     * sharedItem.expiresAt, which totalSize sums; then the map is saved and the key's listener and
     * the "*?*" listener are told.
     */
    public void updateState(String key, OfflineItem.OfflineItemState state, long size) {
        var item = findItem(key);
        if (item != null && item.state != state) {
            item.state = state;
            if (size > 0) {
                item.sharedItem.expiresAt = size;
            }
            putItem(key, item);
            notifyStateChanged(key, state);
        }

    }

    /**
     * Uses the same save and reschedule rule as addItem, but stores the item as given.
     */
    synchronized public void putItem(String key, OfflineItem item) {
        int osize = this.items.size();
        items.put(StringUtils.urlDecode(key), item);
        try {
            settingsFileSystem.saveSettings("offlineAccess", items);
        } catch (ApiException exception) {
            exception.printStackTrace();
        }

        if (items.size() == 1 && osize != items.size()) {
            var offlineFilesUpdater = (OfflineFilesUpdater) container.get(Listener.class);
            offlineFilesUpdater.reschedule(container);
        }

    }

    /**
     * Same as getItems, but reloads from storage first.
     */
    synchronized public List<OfflineItem> getItemsRefreshed() {
        var list = new ArrayList<OfflineItem>();
        refresh();
        for (var entry : items.entrySet()) {
            list.add((OfflineItem) entry.getValue());
        }

        return list;
    }

    @Override
    synchronized public void removeEntry(String key) {
        items.remove(StringUtils.urlDecode(key));
        try {
            settingsFileSystem.saveSettings("offlineAccess", items);
        } catch (ApiException exception) {
            exception.printStackTrace();
        }
        if (items.size() == 0) {
            var offlineFilesUpdater = (OfflineFilesUpdater) container.get(Listener.class);
            offlineFilesUpdater.cancelAlarm();
        }

    }

    @Override
    public SharedItem getSharedItem(String key) {
        var item = findItem(key);
        if (item == null) {
            item = findItem(StringUtils.toEncodedUri(key));
        }
        return item == null ? null : item.sharedItem;
    }

    /**
     * Sums sharedItem.expiresAt over all items; for two items holding 100 and 250 the total is
     * 350.
     */
    synchronized public Long totalSize() {
        Iterator<Map.Entry<String, Object>> iterator = items.entrySet().iterator();
        Long totalSize = Long.valueOf(0);

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            totalSize = Long.valueOf(totalSize + ((OfflineItem) entry.getValue()).sharedItem.expiresAt);
        }

        return totalSize;
    }


    synchronized public void clearAll() {
        // The keys are collected first, so the file deletions don't iterate the map they are about
        // to clear.
        Iterator iterator = items.entrySet().iterator();
        ArrayList keys = new ArrayList();
        while (iterator.hasNext()) {
            keys.add(((Map.Entry) iterator.next()).getKey());
        }

        try {
            for (String key : (ArrayList<String>) keys) {
                removeFromStore(key);
            }
            items.clear();
            settingsFileSystem.saveSettings("offlineAccess", items);

        } catch (ApiException exception) {
            Logger.log(Log.DEBUG, "OfflineItems",
                    "Failed removing offline files! " + exception.getErrorMessage());
        }

        // The alarm is cancelled even when saving failed and the map may still hold entries.
        OfflineFilesUpdater offlineFilesUpdater = (OfflineFilesUpdater) container
                .get(Listener.class);
        offlineFilesUpdater.cancelAlarm();
    }


    /**
     * FAILED_UPDATE counts as updated as well as UPDATED; unknown keys and every other state give
     * false.
     */
    public boolean isUpdated(String key) {
        var item = findItem(key);
        boolean result = item == null ? false :
                item.state == OfflineItem.OfflineItemState.UPDATED ||
                        item.state == OfflineItem.OfflineItemState.FAILED_UPDATE;
        return result;
    }

    public OfflineItem getItem(String key) {
        return findItem(key);
    }

    public boolean contains(String key) {
        return items.containsKey(StringUtils.urlDecode(key));
    }

    /**
     * Only notifies the listeners; the map is left unchanged.
     */
    public void markRemoved(String path) {
        notifyStateChanged(path, OfflineItem.OfflineItemState.REMOVED);
    }

    public void removeListener(String path) {
        listeners.remove(path);
    }

    public interface OfflineItemListener {
        void onProgress(String key, long size, long total);

        void onStateChanged(String key, OfflineItem.OfflineItemState updating);
    }

    /**
     * Serializable because the items are saved inside the "offlineAccess" settings map.
     */
    public static class OfflineItem implements Serializable {
        public SharedItem sharedItem;
        public OfflineItem.OfflineItemState state;

        public OfflineItem(SharedItem sharedItem, OfflineItemState state) {
            this.sharedItem = sharedItem;
            this.state = state;
        }

        public enum OfflineItemState {
            FAILED_DOWNLOAD,
            FAILED_UPDATE,
            DOWNLOADING,
            UPDATING,
            UPDATED,
            REMOVED
        }
    }
}
