/*
 * Holds one share of an item as private fields behind plain getters and setters, with exactly one
 * pair for each field. The accessors neither copy nor check anything: the Date and ShareItem
 * references are stored and returned as given, so a caller that changes a returned Date changes
 * this share too. Any field may hold null except the int and the booleans, which start at zero and
 * false.
 */
package app.usecase.api.model;

import java.io.Serializable;

/**
 * One share (invitation) of an item. Field comments give the server key.
 */
public class ShareDetail implements Serializable {
    // server id
    private int version;
    // server invitee
    private ShareItem owner;
    // server createdBy
    private ShareItem parent;
    // server href
    private String link;
    // server isDirectory
    private boolean locked;
    // server resourceName
    private String title;
    // server accessMode
    private LinkPermission permission;
    // server canEdit
    private boolean passwordProtected;
    // server key
    private String description;
    // server protectionLevel
    private ShareChannel channel;
    // server expiration (yyyy-MM-dd)
    private java.util.Date createdAt;
    // server createDate
    private java.util.Date expiresAt;

    /**
     * The share's server id; it is zero until set.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The invitee, a ShareItem reference shared with whoever set it.
     */
    public ShareItem getOwner() {
        return owner;
    }

    public void setOwner(ShareItem owner) {
        this.owner = owner;
    }

    public ShareItem getParent() {
        return parent;
    }

    public void setParent(ShareItem parent) {
        this.parent = parent;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null until set; LinkPermission.toString gives the server label for sending.
     */
    public LinkPermission getPermission() {
        return permission;
    }

    public void setPermission(LinkPermission permission) {
        this.permission = permission;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null until set; ShareChannel.toString gives the server's protectionLevel label.
     */
    public ShareChannel getChannel() {
        return channel;
    }

    public void setChannel(ShareChannel channel) {
        this.channel = channel;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public java.util.Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(java.util.Date expiresAt) {
        this.expiresAt = expiresAt;
    }
}
