package app.feed;

import app.session.SharedItem;
import app.usecase.api.model.LinkPermission;

import java.io.Serializable;
import java.util.Date;

/**
 * A public link of an item, as the portal lists it. Plain mutable holder; every field is public
 * and set directly.
 */
public class SharedLink implements Serializable {
    public LinkPermission accessMode;
    public Date createDate;
    /**
     * Expiration date as text (yyyy-MM-dd); empty when the link does not expire.
     */
    public String expiration;
    public String href;
    public String id;
    public boolean isDirectory;
    public String key;
    public String protectionLevel;
    public String publicLink;
    public String resourceName;
    /**
     * Set to delete the link instead of updating it.
     */
    public boolean remove;
    public boolean previewPermitted;
    public SharedItem.Access access;
}
