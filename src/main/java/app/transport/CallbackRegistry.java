package app.transport;

public interface CallbackRegistry {
    /**
     * Associates a completion with an id; contains reports whether that id is known.
     */
    void register(String callbackId, Completion completion);
    boolean contains(String callbackId);

    interface Completion { void onComplete(); }
}
