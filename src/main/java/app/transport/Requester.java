/*
 * Like RequestSender, but returns a Cancelable and takes an abstract callback; the second execute
 * adds a force flag.
 */
package app.transport;

import app.session.ApiException;
import app.session.ServiceRegistry;

public interface Requester {
    interface Cancelable {
        public void cancel();
    }

    public static abstract class ResponseCallback<ResponseType> {
        public abstract void onResult(ResponseType result);

        /**
         * Does nothing by default, so a subclass that only implements onResult silently drops
         * errors.
         */
        public void onError(ApiException.ErrorCode errorCode, String cause) {

        }
    }

    public <RequestType> Cancelable execute(RequestType request,
                                            ServiceRegistry header,
                                            ResponseCallback callback);
    public <RequestType> Cancelable execute(RequestType request, ServiceRegistry header, ResponseCallback callback, boolean force);

}
