package app.usecase.api.model;

import java.io.Serializable;

/**
 * A collaborator (user, group or external contact) as the portal lists it. Field comments give the server key.
 */
public class ShareItem implements Serializable {
    /**
     * Avatar of a collaborator, sent back to the server as given.
     */
    public static class Avatar implements Serializable {
        public String initials;
        public String url;
        public String href;
    }

    private Avatar expiration;

    public Avatar getExpiration() {
        return expiration;
    }

    // server uid
    private int count;
    private String name;
    // server email
    private String note;
    // server firstName
    private String email;
    // server lastName
    private String displayName;
    // server dn
    private String url;
    // server domain
    private String token;
    // server userAvatarName
    private String tag;
    // server frequentlyUsed
    private boolean enabled;
    // server type
    private RecipientKind kind;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RecipientKind getKind() {
        return kind;
    }

    public void setKind(RecipientKind kind) {
        this.kind = kind;
    }
}
