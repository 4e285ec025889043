/*
 * Runs one use case with its input and service registry, then passes the result or the thrown
 * error back to the owning executor, together with the callback and key.
 */
package app.platform;

import app.action.Action;
import app.session.ServiceRegistry;
import app.transport.Requester;

class AsyncWorkRunnable implements Runnable
{
    final EpicExecutor owner;
    final Action useCase;
    final Object input;
    final ServiceRegistry container;
    final Requester.ResponseCallback callback;
    final String key;

    AsyncWorkRunnable(EpicExecutor owner, Action useCase, Object input, ServiceRegistry container, Requester.ResponseCallback callback, String key) {
        this.owner = owner;
        this.useCase = useCase;
        this.input = input;
        this.container = container;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = useCase.execute(input, container);
        } catch (Throwable e) {
            owner.deliverError(e, callback, key);
            return;
        }
        owner.deliverResult(result, callback, key);
    }
}
