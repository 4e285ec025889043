/*
 * Forwards every acquire and release to one TagReferenceCounter created with the tag "GLOBAL", so
 * all callers share a single set of per-tag counts.
 */
package app.refcount;

public class GlobalReferenceTracker implements ReferenceTracker {
    private final String globalTag;
    private TagReferenceCounter tracker;

    public GlobalReferenceTracker() {
        globalTag = "GLOBAL";
        tracker = new TagReferenceCounter(globalTag);
    }

    @Override
    public void acquire(String tag) {
        tracker.acquire(tag);
    }

    @Override
    public void release(String tag) {
        tracker.release(tag);
    }
}
