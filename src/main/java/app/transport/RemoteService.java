/*
 * The remote file service API: sharing, permissions, copy, rename, delete, undelete, folder
 * listing, download, upload, links, properties, versions and snapshots, mostly failing through
 * ApiException. Nested types carry data in and out: ChangeObserver receives folder updates or
 * errors, UserProfile and DocumentInfo are plain public-field holders, and two enums map constants
 * to the strings their toString returns. Nothing here keeps state; each call stands alone.
 */
package app.transport;

import app.action.transfer.TransferAction;
import app.browse.BrowseQuery;
import app.feed.SharedLink;
import app.item.ItemLocation;
import app.session.ApiException;
import app.session.ConflictInfo;
import app.session.FileMetadata;
import app.session.FilePaths;
import app.session.FolderInfo;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.transfer.ValidateOp;
import app.usecase.api.FileDetailUseCase;
import app.usecase.api.ShareInfoUseCase;
import app.usecase.api.ShareUseCase;
import app.usecase.api.model.ItemList;
import app.usecase.api.model.LinkPermission;
import app.usecase.api.model.SharePermissions;
import app.usecase.api.model.ShareRecipient;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public interface RemoteService {

    /**
     * Lists the items shared with the given recipient.
     */
    ItemList listShares(ShareRecipient recipient) throws ApiException;

    SharePermissions getFilePermissions(FileDetailUseCase.FileDetailRequest fileDetailRequest) throws ApiException;

    ShareInfoUseCase.ShareInfoResponse getShareInfo(ShareInfoUseCase.ShareInfoRequest request) throws ApiException;
    FileMetadata copy(TransferAction.TransferMode mode, List<FilePaths> files, ConflictInfo conflict, String passphrase) throws ApiException;
    FileMetadata rename(ItemLocation itemLocation) throws ApiException;
    FileMetadata getBackgroundTask(String serverId, int taskId) throws ApiException;
    FileMetadata delete(List<FilePaths> paths) throws ApiException;
    /**
     * Unlike the other FileMetadata operations, this declares no ApiException, so callers get no
     * checked failure from it.
     */
    FileMetadata resolveConflicts(List<FilePaths> paths, ConflictInfo conflict);
    /**
     * Varargs, so any number of shares may be passed, including none.
     */
    FileMetadata undelete(SharedItem... shares) throws ApiException;
    FolderInfo getFolder(String folderPath, boolean showDeleted) throws ApiException;
    /**
     * resume is boxed, so null may be passed; the returned ResultStatus has a single constant, OK.
     */
    ResultStatus download(String remotePath, OutputStream output, ProgressCallback callback, Boolean resume) throws ApiException;
    DocumentInfo getSessionInfo(ServiceRegistry params) throws ApiException;
    /**
     * The only string accessor here that declares no checked exception.
     */
    String getSessionId();
    String createSharedLink(SharedLink sharedLink) throws ApiException;
    /**
     * expires is a separate flag from expireDate, so a date can be given while expires is false.
     */
    String createShareLink(String path, LinkPermission access, boolean expires, Date expireDate) throws ApiException;
    ArrayList<SharedLink> listSharedLinks(String path) throws ApiException;
    HashMap<String, String> getProperties(ArrayList<SharedItem> items, String parentFolderId) throws ApiException;
    void share(ShareUseCase.ShareRequest shareRequest) throws ApiException;
    void upload(InputStream input, String fileName, long size, String folderId, ProgressCallback progress) throws ApiException;
    void updateMetadata(String path, String newName) throws ApiException;
    void updateObject(String fullName, String email, String login, String groupId, String tm, String tz) throws ApiException;
    /**
     * Varargs like undelete; a call with zero paths is legal Java.
     */
    void purge(String... paths) throws ApiException;
    HashSet<String> getSchemaKeys(String username) throws ApiException;
    SharePermissions getItemPermissions(String path) throws ApiException;
    String resolveUrl(String path) throws ApiException;
    void createEmptyFile(String path) throws ApiException;
    ArrayList<BrowseQuery.BrowseEntry> listVersions(String path) throws ApiException;
    ArrayList<BrowseQuery.BrowseEntry> listSnapshots(String path) throws ApiException;
    ValidateOp.ValidateStatus validate(String id, String path) throws ApiException;

    /**
     * Folder updates arrive as FolderInfo; failures arrive as an ApiException object passed in
     * rather than thrown.
     */
    interface ChangeObserver {
        void onFolderChanged(FolderInfo info);
        void onError(ApiException info);
    }

    /**
     * Plain mutable holder of a folder query; every field is public and set directly. The fields
     * follow the argument order of ContentSubmitter.loadFolder.
     */
    class UserProfile {
        public String text;

        /**
         * page and filter are boxed, so they may be null when no value is known.
         */
        public Integer page;

        public Integer filter;

        /**
         * includeAll, ascending, pageSize and offset are primitive booleans, so an unset holder
         * carries false, unlike the boxed page and filter.
         */
        public boolean includeAll;

        public String scope;

        public String sortBy;

        /**
         * A primitive int, so an unset holder carries 0; sortBy is a separate string field.
         */
        public int sortOrder;

        public boolean ascending;

        public String includeHidden;

        public ServiceRegistry registry;

        public boolean pageSize;

        public String cursor;

        public boolean offset;
    }

    /**
     * Result of getSessionInfo: user identity, access level, invitation limits, avatar, root
     * folder and storage figures, each a public field filled in directly.
     */
    class DocumentInfo {
        /**
         * Server local and GMT time; null when absent or unparseable.
         */
        public Date localTime;

        public Date gmtTime;

        public String userRef;

        public String username;

        /**
         * One of the five AccessLevel constants, or null when never assigned.
         */
        public AccessLevel accessLevel;

        /**
         * -1 when the invitation settings hold no value.
         */
        public int inviteLifetime;

        public int invitationMaxValidity;

        /**
         * The avatar image bytes; null when the user has none.
         */
        public byte[] avatar;

        /**
         * The user's root folder, carried inside the session info.
         */
        public FolderInfo rootFolder;

        public String firstName;

        public String lastName;

        public String email;

        /**
         * quota and foldersSize are boxed and stay null when the server sent no value.
         */
        public Long quota;

        public Long foldersSize;
    }

    /**
     * Access level enumeration.
     */
    enum AccessLevel {
        Disabled("Disabled"),
        EndUser("EndUser"),
        ReadWriteAdmin("ReadWriteAdmin"),
        ReadOnlyAdmin("ReadOnlyAdmin"),
        Support("Support");

        /**
         * Set once by the constructor and never reassigned inside the enum.
         */
        private String level;

        AccessLevel(String value) {
            level = value;
        }

        /**
         * Returns the stored string, which for every constant equals its name; ReadOnlyAdmin gives
         * "ReadOnlyAdmin".
         */
        @Override
        public String toString() {
            return level;
        }
    }

    /**
     * Result status enumeration.
     */
    enum ResultStatus {
        /**
         * The only constant; its toString gives lower-case "ok", not the constant name "OK".
         */
        OK("ok");

        private String status;

        ResultStatus(String value) {
            status = value;
        }

        @Override
        public String toString() {
            return status;
        }
    }
}
