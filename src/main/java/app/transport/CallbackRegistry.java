/*
 * Permission requests keyed by callback id, with a completion callback and a status check.
 */
package app.transport;

public interface CallbackRegistry {
    void requestPermission(String callbackId, Completion completion);
    boolean hasPermission(String callbackId);

    interface Completion { void onComplete(); }
}
