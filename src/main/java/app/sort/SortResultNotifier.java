/*
 * Saves a changed sort choice as a preferences request, then passes it on to the listener set
 * through setListener.
 */
package app.sort;

import app.session.ServiceRegistry;
import app.transport.RequestSender;
import app.usecase.preferences.PreferencesUseCase;

public class SortResultNotifier implements SortListener {
    private SortListener listener;
    private final ServiceRegistry locator;

    public SortResultNotifier(ServiceRegistry locator) {
        this.locator = locator;
    }

    @Override
    public void onSortChanged(int method, boolean ascending) {
        // With no listener nothing is saved either.
        if (listener == null) {
            return;
        }
        PreferencesUseCase.PreferencesRequest preferencesRequest = new PreferencesUseCase.PreferencesRequest();
        // The method code goes in value and the ascending flag in enabled; the request is sent
        // before the listener hears of the change.
        preferencesRequest.value = method;
        preferencesRequest.enabled = ascending;
        RequestSender sender = locator.get(RequestSender.class);
        sender.execute(preferencesRequest, locator, null);
        listener.onSortChanged(method, ascending);
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }
}
