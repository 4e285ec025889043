/*
 * A serializable data holder for a shared file or folder, with nested enums and classes for share
 * types, access levels, limits, options and settings. All state is in public fields, and the only
 * behaviour is the enums' string conversions.
 */
package app.session;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a file or a folder that is shared between a server and a client.
 *
 */
public class SharedItem implements Serializable {

    /**
     * Each constant maps to a fixed text; toString returns that text and fromValue matches it.
     */
    public enum ShareType {

        PublicLink("publicLink"),
        TextMessage("textMessage"),
        Email("email");

        private final String str;

        ShareType(String str) {
            this.str = str;
        }

        /**
         * This matches against the toString output, so fromValue("email") gives Email. Unmatched
         * text, including null, gives null.
         */
        public static ShareType fromValue(String str) {
            for (ShareType item : ShareType.values()) {
                if (item.toString().equals(str)) {
                    return item;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return str;
        }
    }

    public enum Access {

        None("None"),
        ReadWrite("ReadWrite"),
        ReadOnly("ReadOnly"),
        PreviewOnly("PreviewOnly");

        private final String str;

        Access(String str) {
            this.str = str;
        }

        /**
         * Compares the stored text exactly and case-sensitively, so "ReadOnly" gives ReadOnly
         * while "readonly" gives null.
         */
        public static Access fromValue(String str) {
            for (Access item : Access.values()) {
                if (item.str.equals(str)) {
                    return item;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return str;
        }

    }

    public static class ShareLimits implements Serializable {
        public boolean enabled;
        public long startTime;
        public long endTime;
        public int maxUses;
        public ShareType type;
        /**
         * Holds an array of types next to the single type above. Like the other array and object
         * fields here, it stays null until assigned.
         */
        public ShareType types[];
        public boolean allowReshare;
        public long inviteLifetime;
        public long allowedFrequentContactsTime;
        public int shareMaxValidityDuration;
        public ShareType protectionLevels[];
        public ShareType defaultProtectionLevel;
    }

    public static class ShareAccess implements Serializable {
        public Access access;
        public ShareLimits limits;
    }

    public static class ShareOption implements Serializable {
        public boolean enabled;
        public boolean preview;
    }

    /**
     * All booleans start false when a ShareSettings is created, and FolderState.reset also sets
     * several of them to false explicitly.
     */
    public static class ShareSettings implements Serializable {
        public boolean canEdit;
        public boolean canDownload;
        public boolean canShare;
        public boolean canComment;
        public boolean sendCopy;
        public boolean notifyRecipients;
        public boolean requirePassword;
        public boolean allowExpiry;
        public boolean hideFromList;
        public boolean allowReshare;
        public boolean allowPreview;

        /**
         * access, option, invitePermissions and previewStatus stay null until assigned;
         * FolderState.reset leaves them null.
         */
        public ShareAccess access;
        public ShareOption option;

        // Actions the server allows on the item ("actionsAllowed").
        public boolean delete;
        public boolean allowShowDeleted;
        public boolean undelete;
        public boolean versioning;
        public boolean copy;
        public boolean move;
        public boolean createFile;
        public boolean createFolder;
        public boolean createPublicLink;
        public boolean manageSharing;
        public boolean download;
        /**
         * Null unless the server sent invitePermissions.
         */
        public ShareAccess invitePermissions;
        public ShareOption previewStatus;
    }

    public static class ShareRecipient implements Serializable {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String title;
        public String organization;
        public String avatarUrl;
        public String locale;

        // The cloud folder the item belongs to ("cloudFolderInfo"), as text.
        public String uid;
        public String groupUid;
        /**
         * isShared and passphraseProtected are kept as text, not as booleans.
         */
        public String isShared;
        public String ownerFriendlyName;
        public String ownerUid;
        public String passphraseProtected;
        public String type;
    }

    public String token;
    public String title;
    public boolean isPublic;
    public String message;
    public String note;
    public String shareUrl;
    public boolean canEdit;
    public boolean canDownload;
    public boolean canShare;
    public boolean canComment;
    public boolean canPreview;
    public boolean canDelete;
    /**
     * This is boxed, so it may be null, unlike the primitive fields around it.
     */
    public Long expiresAt;
    public Date modified;
    /**
     * FolderState.getLinkFor reads recipient.uid from the item whose href matches, so items looked
     * up there need a recipient.
     */
    public ShareRecipient recipient;
    /**
     * Holds the item's Access level, which is separate from settings.access, a ShareAccess.
     */
    public Access access;
    public ShareSettings settings;
    public String ownerName;

    public boolean isInEdit;
    public String scope;
    /**
     * Both modified and lastModified are Date values, and nothing here keeps them in step.
     */
    public Date lastModified;
    /**
     * Lower case; null when the server sent none.
     */
    public String extension;
    /**
     * The item path below /ServicesPortal/webdav/, as the server sent it.
     */
    public String href;
    public boolean hasLinks;
    public boolean isAttachmentsFolder;
    public boolean isCompleted;
    public boolean isDeleted;
    public boolean isShared;
    public String lastAction;
    public String lastActionUser;
    /**
     * Local only: unsharing is not offered for the item. The portal sends no such flag, so it stays
     * false unless set by the app.
     */
    public boolean unshareBlocked;
}
