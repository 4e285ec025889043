/*
 * A SharedPreferences.Editor over a private copy of the values it was created with. Puts and
 * removes change only that copy, and commit passes the whole copy to the CommitListener, which
 * takes it as the new full set. The listener is held weakly, so once it has been collected commit
 * returns false and nothing is saved. Only string and string-set puts are supported.
 */
package com.melterio.storage;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferencesEditor implements SharedPreferences.Editor {
    private final Map<String, Object> values;
    private final WeakReference<CommitListener> listenerRef;

    public PreferencesEditor(Map<String, Object> values, PreferencesEditor.CommitListener listener) {
        // Because each editor snapshots the values, two editors opened together overwrite each
        // other: the last one to commit wins.
        this.values = new HashMap<>(values);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void apply() {
        // Unlike the platform editor, apply saves synchronously through commit and drops its
        // result.
        commit();
    }

    @Override
    public SharedPreferences.Editor clear() {
        // The copy is emptied at once, so puts made after clear in the same editor survive it.
        this.values.clear();
        return this;
    }

    @Override
    public boolean commit() {
        PreferencesEditor.CommitListener listener = listenerRef.get();
        if (listener == null) {
            return false;
        } else {
            // The listener gets this editor's own map; later puts on the same editor change that
            // map too.
            listener.onCommit(this.values);
            return true;
        }
    }

    @Override
    public SharedPreferences.Editor putBoolean(String s, boolean b) {
        throw new UnsupportedOperationException("putBoolean was not implemented yet");
    }

    @Override
    public SharedPreferences.Editor putFloat(String s, float v) {
        throw new UnsupportedOperationException("putFloat was not implemented yet");
    }

    @Override
    public SharedPreferences.Editor putInt(String s, int i) {
        throw new UnsupportedOperationException("putInt was not implemented yet");
    }

    @Override
    public SharedPreferences.Editor putLong(String s, long l) {
        throw new UnsupportedOperationException("putLong was not implemented yet");
    }

    @Override
    public SharedPreferences.Editor putString(String s, String s1) {
        values.put(s, s1);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String s, Set<String> set) {
        this.values.put(s, set);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String s) {
        this.values.remove(s);
        return this;
    }

    public interface CommitListener {
        void onCommit(Map<String, Object> values);
    }
}
