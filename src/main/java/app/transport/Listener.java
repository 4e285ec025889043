package app.transport;

import app.session.ServiceRegistry;

public interface Listener {
    /**
     * Called with the registry once its services are in place.
     */
    void onContainerReady(ServiceRegistry registry);
}
