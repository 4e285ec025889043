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

/**
 * Remote operations; every method except getSessionId and moveFiles reports failure through the
 * checked ApiException.
 */
public interface RemoteService {

    ItemList getItemList(ShareRecipient recipient) throws ApiException;

    SharePermissions getSharePermissions(FileDetailUseCase.FileDetailRequest fileDetailRequest) throws ApiException;

    ShareInfoUseCase.ShareInfoResponse getShareInfo(ShareInfoUseCase.ShareInfoRequest request) throws ApiException;
    FileMetadata uploadFile(TransferAction.TransferMode mode, List<FilePaths> files, ConflictInfo conflict, String name) throws ApiException;
    FileMetadata getFileMetadata(ItemLocation itemLocation) throws ApiException;
    FileMetadata getFileMetadata(String path, int flags) throws ApiException;
    FileMetadata getFileMetadata(List<FilePaths> paths) throws ApiException;
    /**
     * Declares no ApiException, so implementations cannot throw it as a checked exception and
     * callers are not forced to handle it.
     */
    FileMetadata moveFiles(List<FilePaths> paths, ConflictInfo conflict);
    FileMetadata removeShares(SharedItem... shares) throws ApiException;
    FolderInfo getFolderInfo(String folderPath, boolean showDeleted) throws ApiException;
    /**
     * resume is a boxed Boolean, so callers may pass null as a third value besides true and false.
     */
    ResultStatus downloadFile(String remotePath, OutputStream output, ProgressCallback callback, Boolean resume) throws ApiException;
    DocumentInfo openView(ServiceRegistry params) throws ApiException;
    String getSessionId();
    String getSharedLinkUrl(SharedLink sharedLink) throws ApiException;
    String createLink(String path, LinkPermission access, boolean expires, Date expireDate) throws ApiException;
    ArrayList<SharedLink> listSharedLinks(String path) throws ApiException;
    /**
     * Returns a HashMap, so iteration order of the returned tokens is not defined.
     */
    HashMap<String, String> createShareTokens(ArrayList<SharedItem> items, String parentFolderId) throws ApiException;
    void shareItem(ShareUseCase.ShareRequest shareRequest) throws ApiException;
    void uploadStream(InputStream input, String folderId, long size, String fileName, ProgressCallback progress) throws ApiException;
    void rename(String path, String newName) throws ApiException;
    void setUserInfo(String fullName, String email, String login, String groupId, String tm, String tz) throws ApiException;
    void delete(String... paths) throws ApiException;
    HashSet<String> getGroups(String username) throws ApiException;
    SharePermissions getPermissions(String path) throws ApiException;
    String getRemoteName(String path) throws ApiException;
    void clearCache(String path) throws ApiException;
    ArrayList<BrowseQuery.BrowseEntry> browse(String pattern) throws ApiException;
    ArrayList<BrowseQuery.BrowseEntry> search(String path) throws ApiException;
    ValidateOp.ValidateStatus validate(String id, String path) throws ApiException;

    /**
     * Receives folder updates and errors as two separate callbacks.
     */
    interface ChangeObserver {
        void onFolderChanged(FolderInfo info);
        void onError(ApiException info);
    }

    /**
     * Plain mutable holder; every field is public and set directly.
     */
    class UserProfile {
        public String name;

        /**
         * quota and used are boxed, so they may be null when no value is known; unboxing a null
         * throws NullPointerException.
         */
        public Integer quota;

        public Integer used;

        /**
         * Unset primitives default to false and 0, which cannot be told apart from real values.
         */
        public boolean enabled;

        public int type;

        public boolean admin;

        public String email;

        public String locale;

        public String phone;

        public ServiceRegistry auth;

        public boolean verified;

        public boolean locked;

        public String imgurl;
    }

    /**
     * Plain mutable holder for one document's details.
     */
    class DocumentInfo {
        public String id;
        
        public String name;
        
        public String path;
        
        public String hash;
        
        /**
         * size and mtime are boxed and may be null, while flags and revision default to 0 when
         * unset.
         */
        public Long size;
        
        public Long mtime;
        
        public int flags;
        
        public int revision;
        
        /**
         * The thumbnail array is exposed directly, so changes by any holder are visible to all.
         */
        public byte[] thumbnail;
        
        public String contentType;
        
        public AccessLevel level;
        
        public Date created;
        
        public Date updated;
        
        public FolderInfo folder;
    }

    /**
     * Access level enumeration.
     */
    enum AccessLevel {
        /**
         * Each label matches its constant's name, so name() and toString() give the same text;
         * renaming a constant without its label breaks that match.
         */
        Disabled("Disabled"),
        EndUser("EndUser"),
        ReadWriteAdmin("ReadWriteAdmin"),
        ReadOnlyAdmin("ReadOnlyAdmin"),
        Support("Support");

        private String level;

        AccessLevel(String value) {
            level = value;
        }

        /**
         * Returns the label, not name(); code that parses with valueOf relies on the two staying
         * equal.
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
         * The label is lower-case, so toString() gives "ok" while name() gives "OK"; valueOf("ok")
         * throws IllegalArgumentException.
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
