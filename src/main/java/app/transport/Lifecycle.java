package app.transport;

public interface Lifecycle {
    /**
     * Objects registered through addListener are called on every connectivity change.
     */
    interface Disposable {
        void onConnectivityChanged();
    }

    boolean isConnected();
    void addListener(Disposable disposable);
    void removeListener(Disposable disposable);
    boolean claimReport();
    boolean isWifiConnected();
}
