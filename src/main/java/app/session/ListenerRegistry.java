/*
 * Shares one download per decoded file name among many callbacks. The first subscribe starts the
 * request and stores a Subscription, and later subscribers join its callback list. Only the head
 * of that list receives progress, errors and results, through ProgressListener and ResultListener.
 * Unsubscribing the last callback cancels the request.
 */
package app.session;

import app.action.download.DownloadAction;
import app.transport.Requester;
import app.transport.ProgressCallback;

import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

    final ConcurrentHashMap<String, Subscription> subscriptions;

    private final ServiceRegistry components;

    public ListenerRegistry(ServiceRegistry components) {
        this.subscriptions = new ConcurrentHashMap<String, Subscription>();
        this.components = components;
    }

    public void unsubscribe(String fileName, Callback callback) {
        Subscription subscription = subscriptions.get(StringUtils.urlDecode(fileName));
        if (subscription != null) {
            // With a single callback left, the subscription is removed and its download cancelled
            // rather than left running with no one to notify.
            if (subscription.callbacks.size() <= 1) {
                subscriptions.remove(StringUtils.urlDecode(fileName));
                subscription.handle.cancel();
            } else {
                subscription.callbacks.remove(callback);
                // The head is told the last progress at once, because ProgressListener reports
                // only to the head.
                subscription.callbacks.getFirst().onProgress(subscription.lastX, subscription.lastY);
            }
        }
    }

    public void subscribe(String fileName, Callback callback, boolean triggered) {
        String key = StringUtils.urlDecode(fileName);
        Subscription subscription = subscriptions.get(key);

        if (subscription != null) {
            // Upgrade the user subscribing.
            if (triggered) {
                subscription.callbacks.addFirst(callback);
                callback.onProgress(subscription.lastX, subscription.lastY);
            } else {
                subscription.callbacks.addLast(callback);
            }
        } else {
            // Create the request to download.
            DownloadAction.DownloadRequest params = new DownloadAction.DownloadRequest();
            params.path = key;
            params.options = new ProgressListener(this, key);

            subscription = new Subscription();
            subscription.callbacks = new LinkedList<Callback>();
            subscription.callbacks.addFirst(callback);
            // The handle is kept so that unsubscribing the last callback can cancel the download.
            subscription.handle = components.get(Requester.class).execute(params, components, new ResultListener(this, key), true);
            subscriptions.put(key, subscription);
        }
    }

    public void removeListener(String fileName, Callback callback) {
        Subscription subscription = subscriptions.get(StringUtils.urlDecode(fileName));
        if (subscription != null) {
            // Unlike unsubscribe, this never cancels the download, even when the list becomes
            // empty; the listeners then skip the empty list.
            subscription.callbacks.remove(callback);
        }
    }

    static class Subscription {

        Requester.Cancelable handle;

        /**
         * lastX and lastY hold the latest progress pair, which is replayed to a callback when it
         * becomes the head.
         */
        long lastX;

        long lastY;

        LinkedList<Callback> callbacks;

        private Subscription() {
        }
    }

    public interface Callback extends ProgressCallback {

        void onError(ApiException.ErrorCode reason, String message);

        void onUpdate(String path, Date modified);
    }

}
