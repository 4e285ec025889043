/*
 * A SharedPreferences backed by a settings file system. The constructor loads the named settings
 * into an in-memory map, and reads are served from that map. edit() hands out a PreferencesEditor
 * whose commit calls onCommit, which replaces the map and saves it under the same name. Only
 * string and string-set values are supported; the other typed getters and listener registration
 * throw UnsupportedOperationException.
 */
package com.melterio.storage;

import android.content.SharedPreferences;

import app.session.ApiException;
import storage.file.SettingsFileSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MelterioSharedPreferences implements SharedPreferences, PreferencesEditor.CommitListener {
    private Map<String, Object> cache;
    private final SettingsFileSystem settingsFileSystem;
    private final String name;

    public MelterioSharedPreferences(SettingsFileSystem settingsFileSystem, String name) {
        this.settingsFileSystem = settingsFileSystem;
        this.name = name;
        if (settingsFileSystem.exists(name)) {
            this.cache = this.settingsFileSystem.loadSettings(name);
        }
        // A missing file and a load that returns null both leave an empty map.
        if (this.cache == null) {
            this.cache = new HashMap<>(20);
        }

    }

    /**
     * The cache is replaced before storage is cleared, so reads return defaults right away.
     */
    public void resetStore() {
        this.cache = new HashMap<>(20);
        this.settingsFileSystem.clear();
    }

    @Override
    public void onCommit(Map<String, Object> values) {
        // The editor's map is copied, so the cast to HashMap below holds. A failed save is only
        // printed; the new values stay in memory and are seen by reads anyway.
        this.cache = new HashMap<>(values);
        try {
            this.settingsFileSystem.saveSettings(name, (HashMap<String, Object>) cache);
        } catch (ApiException exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public boolean contains(String s) {
        return cache.containsKey(s);
    }

    @Override
    public Editor edit() {
        // The editor starts from a copy of the current cache, so nothing changes here until
        // commit.
        return new PreferencesEditor(cache, this);
    }

    @Override
    public Map<String, ?> getAll() {
        // A copy is returned, so callers can't change the cache through it.
        return new HashMap<>(cache);
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        throw new UnsupportedOperationException("getBoolean was not implemented yet");
    }

    @Override
    public float getFloat(String s, float v) {
        throw new UnsupportedOperationException("getFloat was not implemented yet");
    }

    @Override
    public int getInt(String s, int i) {
        throw new UnsupportedOperationException("getInt was not implemented yet");
    }

    @Override
    public long getLong(String s, long l) {
        throw new UnsupportedOperationException("getLong was not implemented yet");
    }

    @Override
    public String getString(String s, String s1) {
        String string = (String) cache.get(s);
        // A missing key, or one stored with a null value, returns the caller's default.
        return string == null ? s1 : string;
    }

    @Override
    public Set<String> getStringSet(String s, Set<String> set) {
        Set<String> stringSet = (Set<String>) cache.get(s);
        // The stored set itself is returned, not a copy.
        return stringSet == null ? set : stringSet;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("registerOnSharedPreferenceChangeListener was not implemented yet");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("unregisterOnSharedPreferenceChangeListener was not implemented yet");
    }
}
