/*
 * Types for resending an item's invitation: the item's id and the share to resend go in, and an
 * empty response comes out.
 */
package app.usecase.api;

import app.usecase.UseCase;
import app.usecase.api.model.ShareDetail;

/**
 * Sends an invitation of an item again.
 */
public interface ShareUseCase extends UseCase<ShareUseCase.ShareRequest, ShareUseCase.ShareResponse> {

    public static class ShareRequest {
        public String itemId;
        public ShareDetail item;
    }

    public static class ShareResponse {
    }
}
