/*
 * Runs a request of any type with a registry and returns a token; the handler gets a result, or an
 * error code and message.
 */
package app.transport;

import app.session.ApiException;
import app.session.ServiceRegistry;

public interface RequestSender {

    interface RequestToken {
    }

    interface ResponseHandler<ResponseType> {
        void onResult(ResponseType result);
        void onError(ApiException.ErrorCode errorCode, String message);
    }

    <RequestType> RequestToken execute(RequestType request, ServiceRegistry serviceHeader, ResponseHandler handler);

}
