/*
 * Reports transfer progress with boxed counts, so either argument may be null.
 */
package app.transport;

public interface ProgressCallback {
    void onProgress(Long transferred, Long total);
}
