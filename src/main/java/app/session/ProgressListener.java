/*
 * Forwards download progress for one key to the head callback of that key's subscription. It also
 * records the values so that a later head can be brought up to date.
 */
package app.session;

import app.transport.ProgressCallback;

class ProgressListener implements ProgressCallback {

    final ListenerRegistry registry;

    final String key;

    ProgressListener(ListenerRegistry registry, String key) {
        this.registry = registry;
        this.key = key;
    }

    @Override
    public void onProgress(Long x, Long y) {
        ListenerRegistry.Subscription subscription = registry.subscriptions.get(key);
        if (subscription != null && !subscription.callbacks.isEmpty()) {
            subscription.callbacks.getFirst().onProgress(x, y);
            subscription.lastX = x;
            subscription.lastY = y;
        }
    }

}
