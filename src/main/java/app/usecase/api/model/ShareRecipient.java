package app.usecase.api.model;


/**
 * Criteria of a collaborator search. Field comments give the server key.
 */
public class ShareRecipient {
    // countLimit
    private int version;
    // searchTerm
    private String description;
    // searchType
    private PrincipalType principalType;
    // resourceUid
    private String link;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PrincipalType getPrincipalType() {
        return principalType;
    }

    public void setPrincipalType(PrincipalType principalType) {
        this.principalType = principalType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
