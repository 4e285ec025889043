package app.transport;

import app.session.ServiceRegistry;

public interface Listener {
    /**
     * Called with the registry whose contents changed.
     */
    void onRegistryChanged(ServiceRegistry registry);
}
