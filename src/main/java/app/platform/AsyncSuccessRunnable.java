/*
 * Hands a use case's result to its callback and then releases the key in the owner's tracker, so
 * the key stays held until onResult returns. If onResult throws, the release is skipped.
 */
package app.platform;

import app.transport.Requester;

class AsyncSuccessRunnable implements Runnable
{
    final EpicExecutor owner;
    final Requester.ResponseCallback callback;
    final Object result;
    final String key;

    AsyncSuccessRunnable(EpicExecutor owner, Requester.ResponseCallback callback, Object result, String key) {
        this.owner = owner;
        this.callback = callback;
        this.result = result;
        this.key = key;
    }

    @Override
    public void run() {
        callback.onResult(result);
        owner.tracker.release(key);
    }
}
