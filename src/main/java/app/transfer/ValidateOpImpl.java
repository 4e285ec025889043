package app.transfer;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.transport.Lifecycle;
import app.transport.RemoteService;

/**
 * Validates a code.
 * Checks the code with the remote service.
 */
public class ValidateOpImpl implements ValidateOp {

    @Override
    public ValidateResult execute(ValidateParams params, ServiceRegistry registry) throws ApiException {
        // check service
        Lifecycle state = registry.get(Lifecycle.class);

        // Connectivity is checked before any session is opened; offline callers get
        // NO_CONNECTIVITY.
        if (!state.isConnected()) {
            // server is not reachable
            // return error to caller
            throw new ApiException(ApiException.ErrorCode.NO_CONNECTIVITY);
        }

        // return result
        ValidateResult result = new ValidateResult();

        // check service
        RemoteService remoteService = registry.get(RemoteService.class);

        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }

        // validate
        result.status = remoteService.validate(params.code, params.origin);

        // The status is whatever validateCode returns; the code is not checked locally.
        return result;
    }

}
