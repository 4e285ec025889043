package app.usecase.api;

import app.session.SharedItem;
import app.usecase.UseCase;
import app.usecase.api.model.ShareItem;

/**
 * Checks an invitee before sharing: the highest access and the channels it may be given.
 */
public interface ShareInfoUseCase extends UseCase<ShareInfoUseCase.ShareInfoRequest, ShareInfoUseCase.ShareInfoResponse> {

    public static class ShareInfoRequest {
        public String itemId;
        public ShareItem item;
    }

    public static class ShareInfoResponse {
        /**
         * The highest access the invitee may get.
         */
        public SharedItem.Access metadata;
        /**
         * The channels the invitation may be sent through.
         */
        public SharedItem.ShareType[] refs;
        /**
         * The default channel.
         */
        public SharedItem.ShareType owner;
        /**
         * The invitee of the request.
         */
        public ShareItem item;
    }
}
