package app.usecase.api;

import app.usecase.UseCase;
import app.usecase.api.model.SharePermissions;

/**
 * Loads the shares of an item.
 */
public interface AccessUseCase extends UseCase<AccessUseCase.AccessRequest, AccessUseCase.AccessResponse> {

    public static class AccessRequest {
        /**
         * The id of the item whose shares are loaded.
         */
        public String linkId;
    }

    public static class AccessResponse {
        public SharePermissions permissions;
    }
}
