package app.action;

import app.session.ApiException;
import app.session.ServiceRegistry;

/**
 * One operation: takes a request, pulls needed services from the registry, returns a typed result.
 */
public interface Action<RequestType, ResultType> {
    ResultType execute(RequestType requestType, ServiceRegistry serviceRegistry) throws ApiException;
}
