package app.transport;

public interface StatusProvider {
    /**
     * Idle and connected are reported separately, so either can be true without the other.
     */
    boolean isIdle();

    boolean isConnected();
}
