/*
 * Ends a download subscription. On an error or a result, the subscription is removed from the
 * registry by key before the head callback is told, so a later subscribe for the same file starts
 * a new download.
 */
package app.session;

import app.action.download.DownloadAction;
import app.transport.Requester;

class ResultListener extends Requester.ResponseCallback<DownloadAction.DownloadResult> {

    final ListenerRegistry registry;

    final String key;

    ResultListener(ListenerRegistry registry, String key) {
        this.registry = registry;
        this.key = key;
    }

    @Override
    public void onError(ApiException.ErrorCode reason, String message) {
        ListenerRegistry.Subscription subscription = registry.subscriptions.remove(key);

        // Callback to originator with an error.
        if (subscription != null && !subscription.callbacks.isEmpty()) {
            // Only the head callback hears the outcome; the other callbacks are dropped along with
            // the subscription.
            subscription.callbacks.getFirst().onError(reason, message);
        }
    }

    @Override
    public void onResult(DownloadAction.DownloadResult result) {
        ListenerRegistry.Subscription subscription = registry.subscriptions.remove(key);

        // Callback to originator with a status update.
        if (subscription != null && !subscription.callbacks.isEmpty()) {
            subscription.callbacks.getFirst().onUpdate(result.path, result.modified);
        }
    }

}
