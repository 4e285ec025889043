/*
 * Carries an int stored as the sort method and a flag stored as the sort order; the response is
 * empty.
 */
package app.usecase.preferences;

import app.usecase.UseCase;

public interface PreferencesUseCase extends UseCase<PreferencesUseCase.PreferencesRequest, PreferencesUseCase.PreferencesResponse> {

    public static class PreferencesRequest {
        public int value;
        public boolean enabled;
    }

    public static class PreferencesResponse {
    }
}
