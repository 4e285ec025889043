/*
 * Reports a failed asynchronous use case to its callback and then releases the key's entry in the
 * owner's tracker, running wherever the owner posts it.
 */
package app.platform;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.transport.Requester;

class AsyncErrorRunnable implements Runnable
{
    final EpicExecutor owner;
    final Throwable error;
    final Requester.ResponseCallback callback;
    final String key;

    AsyncErrorRunnable(EpicExecutor owner, Throwable error, Requester.ResponseCallback callback, String key) {
        this.owner = owner;
        this.error = error;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void run() {
        // An ApiException supplies its own code and message, which are logged at debug level
        // first. Any other Throwable becomes INTERNAL_ERROR with a null message. The tracker
        // release below happens only after onError returns normally.
        if (error instanceof ApiException) {
            ApiException error = (ApiException)this.error;
            Logger.log(Log.DEBUG, "AsyncEpic", this.error.toString() + " " + error.getErrorCode() + " " + error.getErrorMessage());
            callback.onError(error.getErrorCode(), error.getErrorMessage());
        }
        else
            callback.onError(ApiException.ErrorCode.INTERNAL_ERROR, null);
        owner.tracker.release(key);
    }
}
