package app.usecase;

import app.session.ApiException;
import app.session.ServiceRegistry;

/**
 * One use case: takes a request, pulls the services it needs from the registry and returns a typed
 * response. The type tells UseCaseRunner whether it runs on the caller's thread or in the
 * background.
 */
public interface UseCase<RequestType, ResponseType> {

    enum UseCaseType {
        FOREGROUND_USE_CASE_TYPE,
        BACKGROUND_USE_CASE_TYPE
    }

    UseCaseType getType();

    ResponseType execute(RequestType request, ServiceRegistry serviceRegistry) throws ApiException;
}
