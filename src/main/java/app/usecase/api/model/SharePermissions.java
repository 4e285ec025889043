package app.usecase.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The share settings of an item and its list of shares. Field comments give the server key.
 */
public class SharePermissions implements Serializable {
    // server allowReshare
    private boolean commentable;
    // server canModifyShouldSync
    private boolean deletable;
    // server canModifySyncWinNtAcl
    private boolean expirable;
    // server canModifyTeamProject
    private boolean previewable;
    // server owner
    private ShareItem item;
    // server shares
    private List<ShareDetail> items = new ArrayList<>();
    // server enableSyncWinNtExtendedAttributes
    private boolean editable;
    // server shouldSync
    private boolean downloadable;
    // server teamProject
    private boolean shareable;
    // server showAllowReshare
    private boolean restricted;

    public boolean isCommentable() {
        return commentable;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isExpirable() {
        return expirable;
    }

    public void setExpirable(boolean expirable) {
        this.expirable = expirable;
    }

    public boolean isPreviewable() {
        return previewable;
    }

    public void setPreviewable(boolean previewable) {
        this.previewable = previewable;
    }

    public ShareItem getItem() {
        return item;
    }

    public void setItem(ShareItem item) {
        this.item = item;
    }

    public List<ShareDetail> getItems() {
        return items;
    }

    public void setItems(List<ShareDetail> items) {
        this.items = items;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }
}
