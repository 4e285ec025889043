/*
 * Writes the request's value as the sort method and its enabled flag as the sort order into the
 * UserSettings taken from the service registry, as a foreground use case, and returns an empty
 * response.
 */
package app.usecase.preferences;

import app.session.ServiceRegistry;
import app.transport.UserSettings;

public class PreferencesUseCaseImpl implements PreferencesUseCase {

    @Override
    public UseCaseType getType() {
        return UseCaseType.FOREGROUND_USE_CASE_TYPE;
    }

    @Override
    public PreferencesResponse execute(PreferencesRequest request, ServiceRegistry sr) {

        PreferencesResponse res = new PreferencesResponse();
        UserSettings service = sr.get(UserSettings.class);
        service.setSortMethod(request.value);
        service.setSortOrder(request.enabled);
        return res;
    }
}
