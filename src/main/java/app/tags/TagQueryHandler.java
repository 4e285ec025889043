/*
 * Sends this device's details to the server: execute gets the registry's RemoteService, opening a
 * session when none exists, and updates the request's device object with values from AccountInfo.
 */
package app.tags;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.AccountInfo;
import app.transport.RemoteService;

public class TagQueryHandler implements TagQuery {

    @Override
    public TagQueryResult execute(TagQueryRequest request, ServiceRegistry registry) throws ApiException {
        // open a session if not already open
        RemoteService remoteService = registry.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // Update the mobile info of the device object
        AccountInfo device = registry.get(AccountInfo.class);
        // The platform is always sent as the literal "Android", the same value RegisterHandler
        // sends when registering.
        remoteService.updateObject(request.name, device.getAppVersion(), device.getModel(),
                device.getOsVersion(), device.getDeviceId(), "Android");

        return new TagQueryResult();
    }
}
