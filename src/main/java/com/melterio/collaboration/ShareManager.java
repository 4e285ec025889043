/*
 * Mediates between a collaboration screen, held weakly as a CollaborationView, and server calls
 * sent through RequestSender. Each CollaborationListener callback either forwards to the view or
 * sends a request about the shared item with an inner ResponseHandler, whose onResult and onError
 * then drive the view. The shared state is the shared item, the server version read at
 * construction, the last search text that search replies are matched against, and a ready flag.
 * onRefresh sets that flag; it gates onShareLoaded and picks confirm or close in onLoadingDone.
 * setView must run before any other callback, since the callbacks read listener.get().
 */
package com.melterio.collaboration;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.RequestSender;
import app.transport.UserSettings;
import app.usecase.api.AccessUseCase;
import app.usecase.api.FileDetailUseCase;
import app.usecase.api.FolderListUseCase;
import app.usecase.api.ShareInfoUseCase;
import app.usecase.api.ShareUseCase;
import app.usecase.api.model.LinkPermission;
import app.usecase.api.model.PrincipalType;
import app.usecase.api.model.RecipientKind;
import app.usecase.api.model.ShareChannel;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;
import app.usecase.api.model.SharePermissions;
import com.melterio.collaboration.sharing.CollaboratorViews;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShareManager implements CollaborationListener {
    private ServiceRegistry services;
    /**
     * Held weakly so the manager does not keep the view alive; each use calls get() again, and
     * most uses skip the view call once it returns null.
     */
    private WeakReference<CollaborationView> listener;
    private String serverVersion;
    private SharedItem share;
    /**
     * The last text given to onInviteSent, stored even when empty; SearchUsersCallback drops any
     * reply whose folderName differs from it.
     */
    private String searchText;
    /**
     * Becomes true only through setBusy(true), reached from onRefresh; no shown code resets it to
     * false after construction.
     */
    private boolean ready;

    public ShareManager(ServiceRegistry services, SharedItem shareDetail) {
        this.services = services;
        this.share = shareDetail;
        this.ready = false;
        // Read once, at construction. The "5.5.0" checks below compare it component by
        // component, as numbers.
        this.serverVersion = services.get(UserSettings.class).getServerVersion();
    }

    /**
     * Ranks a LinkPermission on a 0 to 3 scale so it can be compared with permissionToInt; NONE
     * and any unlisted value rank 0.
     */
    private int accessModeToInt(LinkPermission access) {
        int result = 0;

        switch (access) {
            case PREVIEWONLY:
                result = 1;
                break;
            case READONLY:
                result = 2;
                break;
            case READWRITE:
                result = 3;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * The same 0 to 3 ranking for the share's own access; unlisted values such as None rank 0.
     */
    private int permissionToInt(SharedItem.Access permission) {
        int result = 0;

        switch (permission) {
            case PreviewOnly:
                result = 1;
                break;
            case ReadOnly:
                result = 2;
                break;
            case ReadWrite:
                result = 3;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Turns a rank back into a LinkPermission; 3, and any value outside 0 to 2, gives READWRITE.
     */
    private LinkPermission intToAccessMode(int access) {
        LinkPermission result = LinkPermission.READWRITE;

        switch (access) {
            case 0:
                result = LinkPermission.NONE;
                break;
            case 1:
                result = LinkPermission.PREVIEWONLY;
                break;
            case 2:
                result = LinkPermission.READONLY;
                break;
        }

        return result;
    }

    // Caps the requested access mode at the access the share itself grants.
    private LinkPermission minAccessMode(SharedItem.Access permissions, LinkPermission accessMode) {
        // Ties go to the share's rank. Share ReadOnly (2) with a request of READWRITE (3) gives 2
        // <= 3, so READONLY. Share ReadWrite (3) with a request of PREVIEWONLY (1) keeps
        // PREVIEWONLY.
        LinkPermission result = accessMode;
        int test = permissionToInt(permissions);
        int metadata = accessModeToInt(accessMode);

        if (test <= metadata) {
            result = intToAccessMode(test);
        }

        return result;
    }

    /**
     * Shows one recipient row: marks the manager ready, builds the ShareDetail, then hides the
     * view and adds the row. response is null on the pre-5.5.0 path, so buildItem uses the share's
     * invite defaults.
     */
    private void applyItemUpdate(ShareItem shareItem, ShareInfoUseCase.ShareInfoResponse response) {

        if (listener.get() != null) {
            onRefresh();

            ShareDetail holder = buildItem(shareItem, response);
            listener.get().onHide();
            listener.get().onAdd(holder);

            // Group recipients, whether AD or local, that carry no note also disable the view
            // after the add.
            if ((shareItem.getKind() == RecipientKind.ADGROUP || shareItem.getKind() == RecipientKind.LOCALGROUP)
                    && shareItem.getNote() == null) {
                listener.get().onDisable();
            }
        }
    }

    /**
     * Passing true marks the manager ready and asks the view to search; false would only clear the
     * flag without touching the view.
     */
    private void setBusy(boolean ready) {
        this.ready = ready;
        if (ready && listener.get() != null) {
            listener.get().onSearch();
        }
    }

    /**
     * The permission comes from the server reply when there is one, otherwise from the share's
     * invite permissions. For external recipients the channel is chosen the same way.
     */
    private ShareDetail buildItem(ShareItem shareItem, ShareInfoUseCase.ShareInfoResponse response) {
        ShareDetail holder = new ShareDetail();
        SharedItem.ShareSettings off = this.share.settings;
        SharedItem.ShareAccess privileges = off.invitePermissions;

        // With a reply, the server's permission is capped by minAccessMode against the share's own
        // access, so a row never offers more than the share grants.
        LinkPermission backup = (response == null)
                ? LinkPermission.fromLabel(privileges.access.toString())
                : minAccessMode(this.share.access, LinkPermission.fromLabel(response.metadata.toString()));

        holder.setPermission(backup);

        if (shareItem.getKind() == RecipientKind.EXTERNAL) {
            // Without a reply the channel is the default protection level; with one it is read
            // from response.owner.
            String channel = (response == null) ? privileges.limits.defaultProtectionLevel.toString() : response.owner.toString();
            holder.setChannel(ShareChannel.fromLabel(channel));
        }

        // A positive maximum validity in days sets the date to today plus that many days, so 30
        // days from 1 March gives 31 March. Zero or a negative value leaves it unset.
        if (privileges.limits.shareMaxValidityDuration > 0) {
            Calendar limit = Calendar.getInstance();
            limit.setTime(new Date());
            limit.add(Calendar.DAY_OF_MONTH, privileges.limits.shareMaxValidityDuration);
            holder.setCreatedAt(limit.getTime());
        }

        holder.setOwner(shareItem);
        // The row is locked whenever the share itself is public.
        holder.setLocked(this.share.isPublic);
        return holder;
    }

    /**
     * Used for servers at 5.5.0 or later. It asks for share info on this recipient, and
     * LoadSharesCallback later turns the reply into a row through applyItemUpdate.
     */
    private void submitItem(ShareItem shareItem) {
        ShareInfoUseCase.ShareInfoRequest request = new ShareInfoUseCase.ShareInfoRequest();
        request.itemId = this.share.href;
        request.item = shareItem;
        services.get(RequestSender.class).execute(request, services, new LoadSharesCallback());

        if (listener.get() != null) {
            listener.get().onStart();
        }
    }

    @Override
    public void onPermissionChanged(int checkedId, boolean isChecked) {

        if (listener.get() != null) {
            onRefresh();
            listener.get().onFlagChanged(checkedId, isChecked);
        }
    }

    @Override
    public void onCollaboratorSelected(ShareItem shareItem) {

        if (listener.get() != null) {
            listener.get().onSelect(shareItem);
        }
    }

    @Override
    public void onShareLoaded(SharePermissions permissions, List<ShareDetail> shares, boolean fromPull) {

        // Ignored until onRefresh has set ready.
        if (!ready) {
            return;
        }

        FileDetailUseCase.FileDetailRequest request = new FileDetailUseCase.FileDetailRequest();
        // The new shares are appended to the permissions item list before that object is sent as
        // the request.
        permissions.getItems().addAll(shares);
        request.fileId = this.share.href;
        request.permissions = permissions;
        // version carries the number of shares being added; with exactly one, label carries that
        // collaborator's name for the result message.
        request.version = shares.size();

        if (request.version == 1) {
            request.label = CollaboratorViews.getCollaboratorName(shares.get(0).getOwner());
        }

        services.get(RequestSender.class).execute(request, services,
                new AddItemsCallback(permissions.getItems().size() == 0 && fromPull));

        if (listener.get() != null) {
            listener.get().onReset();
        }
    }

    @Override
    public void onCollaboratorAdded(ShareDetail sharedUser) {
        // Sends the collaborator as a share request for this item. The reply only shows the view
        // again on success, or closes and then shows it on error.
        ShareUseCase.ShareRequest itemRequest = new ShareUseCase.ShareRequest();
        itemRequest.itemId = this.share.href;
        itemRequest.item = sharedUser;
        services.get(RequestSender.class).execute(itemRequest, services, new DeleteItemCallback());

        if (listener.get() != null) {
            listener.get().onEnable();
        }
    }

    @Override
    public void onCollaboratorUpdated(ShareDetail sharedGroup, ShareItem user, boolean checked) {
        if (listener.get() != null) {
            listener.get().onUpdate(sharedGroup, user, checked);
        }
    }

    @Override
    public void onFolderChanged(SharedItem selected) {
        listener.get().onFoldersChanged(selected);
    }

    @Override
    public void onMessage(String comment) {
        // A typed message becomes the note of an external recipient, which then follows the same
        // server-version split as a long press.
        ShareItem item = new ShareItem();
        item.setKind(RecipientKind.EXTERNAL);
        item.setNote(comment);

        // Servers older than 5.5.0, such as 5.4.9, get the row built locally from defaults; 5.5.0
        // and later are first asked for share info.
        if (StringUtils.compareVersions(this.serverVersion, "5.5.0") < 0) {
            applyItemUpdate(item, null);
        }else{
            submitItem(item);
        }
    }

    @Override
    public void onInviteSent(String search, PrincipalType principalType, String linkId) {
        // Stored before the empty check, so a pending reply for an earlier text no longer matches
        // and is dropped.
        searchText = search;
        if (search.isEmpty()) {
            return;
        }

        FolderListUseCase.FolderListRequest itemRequest = new FolderListUseCase.FolderListRequest();
        itemRequest.recipient.setVersion(21);
        itemRequest.recipient.setDescription(search);
        itemRequest.recipient.setPrincipalType(principalType);
        itemRequest.recipient.setLink(linkId);
        // SearchUsersCallback handles the reply and keeps only results that still match
        // searchText.
        services.get(RequestSender.class).execute(itemRequest, services, new SearchUsersCallback());

        if (listener.get() != null) {
            listener.get().onClear();
            listener.get().onStart();
        }
    }

    @Override
    public void setView(WeakReference<CollaborationView> view) {
        listener = view;
    }

    @Override
    public void onRefresh() {
        // The only place the ready flag is set, so every caller of onRefresh also triggers the
        // view's search.
        setBusy(true);
    }

    @Override
    public void onCollaboratorClicked(ShareItem shareDetail) {
        if (listener.get() != null) {
            onRefresh();
            listener.get().onRemove(shareDetail);
        }
    }

    @Override
    public void onEmailEntered(String email) {

        // The entered email is sent as the request's linkId; LookupUserCallback hands the returned
        // permissions to the view's onShare.
        AccessUseCase.AccessRequest request = new AccessUseCase.AccessRequest();
        request.linkId = email;
        services.get(RequestSender.class).execute(request, services, new LookupUserCallback());

        if (listener.get() != null) {
            listener.get().onStart();
        }
    }

    @Override
    public void onLoadingDone() {
        // When ready, the view is asked to confirm; otherwise it is closed.
        if (ready) {
            listener.get().onConfirm();
        } else if (listener.get() != null) {
            listener.get().onClose();
        }

    }

    @Override
    public void onCollaboratorLongPressed(ShareItem item) {

        // Same split as onMessage: older servers build the row locally, newer ones are asked for
        // share info through submitItem.
        if (StringUtils.compareVersions(this.serverVersion, "5.5.0") < 0) {
            applyItemUpdate(item, null);
        }else{
            submitItem(item);
        }
    }

    @Override
    public void onDismiss() {
        listener.get().onPause();
    }

    @Override
    public void onDuplicateFound() {
        listener.get().onOpen();
    }

    @Override
    public void onCancel() {

        if (listener.get() != null) {
            // Cancelling also marks the manager ready before the view removes all rows.
            onRefresh();
            listener.get().removeAll();
        }
    }

    @Override
    public void onSave() {

        if (listener.get() != null) {
            listener.get().onClose();
        }
    }

    @Override
    public void onError() {
        if (listener.get() != null) {
            listener.get().onRefreshList();
        }
    }

    private class AddItemsCallback implements RequestSender.ResponseHandler<FileDetailUseCase.FileDetailResponse> {

        /**
         * True only when nothing stays shared after onShareLoaded and the load came from a pull.
         */
        private boolean refreshAfter;

        public AddItemsCallback(boolean refreshAfter) {
            this.refreshAfter = refreshAfter;
        }

        @Override
        public void onResult(FileDetailUseCase.FileDetailResponse response) {
            if (listener.get() != null) {
                listener.get().onClose();
                listener.get().onShow();

                SharePermissions permissions = response.permissions;

                if (permissions != null && permissions.getItems() != null) {
                    if (response.version > 0) {
                        if (response.version == 1) {
                            listener.get().onResult(response.version, response.label);
                        } else if (response.version != 0) {
                            listener.get().onResult(response.version, "");
                        }
                    }
                }

                // onStop runs only in the empty pull case decided in onShareLoaded.
                if (refreshAfter) {
                    listener.get().onStop();
                }
            }
        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String errorMessage) {
            if (listener.get() != null) {
                listener.get().onFailure(errorCode, errorMessage);
                listener.get().onClose();
                listener.get().onShow();
            }
        }
    }

    private class LoadSharesCallback implements RequestSender.ResponseHandler<ShareInfoUseCase.ShareInfoResponse> {
        @Override
        public void onResult(ShareInfoUseCase.ShareInfoResponse response) {
            if (listener.get() != null) {
                listener.get().onReady();
            }

            // A server verdict of no access adds no row and resumes the view instead.
            if (response.metadata == SharedItem.Access.None) {
                if (listener.get() != null) {
                    listener.get().onResume();
                }
            } else {
                applyItemUpdate(response.item, response);
            }
        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String errorMessage) {
            if (listener.get() != null) {
                listener.get().onReady();
            }
        }
    }

    private class LookupUserCallback implements RequestSender.ResponseHandler<AccessUseCase.AccessResponse> {

        /**
         * Passes the looked-up permissions to the view, then marks the lookup finished with
         * onReady.
         */
        @Override
        public void onResult(AccessUseCase.AccessResponse response) {
            final SharePermissions access = response.permissions;

            if (listener.get() != null) {
                listener.get().onShare(access);
                listener.get().onReady();
            }
        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String errorMessage) {
            if (listener.get() != null) {
                listener.get().onReady();
            }
        }
    }

    private class SearchUsersCallback implements RequestSender.ResponseHandler<FolderListUseCase.FolderListResponse> {

        private boolean isEmail(String email) {

            if (email.matches("\\S+@\\S+\\.\\S+")) {
                return true;
            }

            return false;
        }

        @Override
        public void onResult(FolderListUseCase.FolderListResponse response) {

            // Ignore results for a search text that is no longer current
            if (!searchText.equals(response.folderName)) {
                return;
            }

            if (listener.get() != null) {
                List<ShareItem> items = response.items;
                // When the reply's search text is empty, only enabled items are kept and hasMore
                // is ignored.
                boolean search = response.folderName.isEmpty();

                if (search) {
                    List<ShareItem> collaborators = new ArrayList<>();

                    for (ShareItem item : response.items) {
                        if (item.isEnabled()) {
                            collaborators.add(item);
                        }
                    }

                    items = collaborators;
                }

                listener.get().onReady();

                if (items.size() > 0) {
                    List<ShareItem> filtered = new ArrayList<>();

                    // Leave the current user out of the results (known here by the login name, as the
                    // owner and collaborator rows know it)
                    for (ShareItem item : items) {
                        if (!services.get(UserSettings.class).getUsername().equals(item.getName())) {
                            filtered.add(item);
                        }
                    }

                    listener.get().onCollaboratorsLoaded(filtered, response.hasMore && !search);
                } else if (isEmail(searchText)) {
                    listener.get().onNotify(searchText);
                } else {
                    listener.get().onDismissAll();
                }
            }

        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String errorMessage) {
            if (listener.get() != null) {
                listener.get().onReady();
            }
        }
    }

    private class DeleteItemCallback implements RequestSender.ResponseHandler<ShareUseCase.ShareResponse> {
        /**
         * Completes onCollaboratorAdded's request: success shows the view again, while an error
         * closes it and then shows it again.
         */
        @Override
        public void onResult(ShareUseCase.ShareResponse response) {
            if (listener.get() != null) {
                listener.get().onShow();
            }
        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String errorMessage) {
            if (listener.get() != null) {
                listener.get().onClose();
                listener.get().onShow();
            }
        }
    }
}
