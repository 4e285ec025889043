/*
 * Turns the request key into a value with the remote service's resolveUrl, opening a session when
 * the registry has no service yet. The value is returned unchanged in a LookupResult.
 */
package app.lookup;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.RemoteService;

/**
 * Operation implementation.
 * Retrieves configured value corresponding a key.
 */
public class LookupOpImpl implements LookupOp {

    @Override
    public LookupResult execute(LookupParams params, ServiceRegistry registry) throws ApiException {
        // get remote service
        RemoteService remoteService = registry.get(RemoteService.class);

        // The registry is queried again after openSession, so the service used is whatever the
        // registry holds afterwards.
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // lookup value
        String value = remoteService.resolveUrl(params.key);

        // return result
        LookupResult result = new LookupResult();
        result.value = value;

        return result;
    }

}
