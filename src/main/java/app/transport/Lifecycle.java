package app.transport;

public interface Lifecycle {


    /**
     * Objects registered through register are expected to release their resources when dispose is
     * called.
     */
    interface Disposable {
        void dispose();

    }

    boolean isActive();


    void register(Disposable disposable);
}
