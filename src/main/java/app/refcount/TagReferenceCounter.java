/*
 * Keeps a reference count per tag string and runs an optional listener whenever a tag's count
 * returns to zero. acquire and release delegate to the inner map, which updates counts under one
 * lock; the listener runs after that lock is released. acquire also bumps a running total of
 * acquire calls.
 */
package app.refcount;

import android.support.v4.util.Preconditions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TagReferenceCounter implements ReferenceTracker {
    private volatile Runnable listener;
    private final RefCountMap refCounts = new RefCountMap();
    private final AtomicInteger acquireCount = new AtomicInteger(0);
    private final String tag;

    public TagReferenceCounter(String tag) {
        Preconditions.checkNotNull(tag);
        this.tag = tag;
    }

    public void release(String tag) {
        // A release that takes a tag from 1 to 0 fires the listener; a release on an unseen tag
        // stores -1 instead.
        if (refCounts.decrement(tag).intValue() == 0 && listener != null) {
            listener.run();
        }
    }

    public void acquire(String tag) {
        if (refCounts.increment(tag).intValue() == 0 && listener != null) {
            listener.run();
        }
        acquireCount.getAndIncrement();
    }

    // Counts per tag; a release without a matching acquire is kept as a negative count.
    private class RefCountMap {
        private final ConcurrentMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

        public Integer increment(String tag) {
            // The lock makes read, compare and put one step; the concurrent map alone would let
            // two threads read the same old count.
            synchronized (counts) {
                int nextVal = 1;
                if (counts.containsKey(tag)) {
                    int refCount = counts.get(tag);
                    // Example: release("a") then acquire("a") goes from -1 to 0 and removes the
                    // entry, so the map never holds a zero, and the caller fires the listener.
                    if (refCount == -1) {
                        counts.remove(tag);
                        return 0;
                    } else {
                        nextVal = refCount + 1;
                    }
                }
                counts.put(tag, nextVal);
                return nextVal;
            }
        }

        public Integer decrement(String tag) {
            synchronized (counts) {
                int nextVal = -1;
                if (counts.containsKey(tag)) {
                    int refCount = counts.get(tag);
                    if (refCount == 1) {
                        counts.remove(tag);
                        return 0;
                    } else {
                        nextVal = refCount - 1;
                    }
                }
                counts.put(tag, nextVal);
                return nextVal;
            }
        }
    }
}
