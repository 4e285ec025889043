/*
 * Derives a ServiceRegistry from the given one through a single transform call.
 */
package app.transport;

import app.session.ServiceRegistry;

public interface Transformer {
    ServiceRegistry transform(ServiceRegistry serviceHeader);
}
