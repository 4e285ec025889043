package app.usecase.api.model;

/**
 * Kind of principal a collaborator search looks for. getValue gives the server searchType value.
 */
public enum PrincipalType {
    USERS("users"),
    GROUPS("groups");

    private final String value;

    PrincipalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
