/*
 * Passes a use case's result to its response handler when run. No other step takes place, and any
 * exception from onResult propagates to the caller of run.
 */
package app.platform;

import app.transport.RequestSender;

class SuccessCallbackRunnable implements Runnable
{
    final UseCaseExecutor executor;
    final RequestSender.ResponseHandler callback;
    final Object result;

    SuccessCallbackRunnable(UseCaseExecutor executor, RequestSender.ResponseHandler callback, Object result) {
        this.executor = executor;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onResult(result);
    }
}
