/*
 * Contract for balancing acquire and release calls keyed by a tag string.
 */
package app.refcount;

public interface ReferenceTracker {
    
    public abstract void release(String tag);
    
    public void acquire(String tag);
}
