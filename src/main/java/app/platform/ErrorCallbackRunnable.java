/*
 * Delivers a failure to a response handler. An ApiException passes its own code and message, and
 * any other Throwable is reported as INTERNAL_ERROR with a null message, with no logging or
 * release step.
 */
package app.platform;

import app.session.ApiException;
import app.transport.RequestSender;

class ErrorCallbackRunnable implements Runnable
{
    final UseCaseExecutor executor;
    final Throwable error;
    final RequestSender.ResponseHandler callback;

    ErrorCallbackRunnable(UseCaseExecutor executor, Throwable error, RequestSender.ResponseHandler callback) {
        this.executor = executor;
        this.error = error;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (error instanceof ApiException) {
            ApiException error = (ApiException)this.error;
            callback.onError(error.getErrorCode(), error.getErrorMessage());
        }
        else
            callback.onError(ApiException.ErrorCode.INTERNAL_ERROR, null);
    }
}
