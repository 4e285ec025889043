package app.usecase.api.model;

/**
 * Kind of a collaborator, as the server's "type" value. toString gives that value.
 */
public enum RecipientKind {
    LOCALUSER("user"),
    ADUSER("adUser"),
    LOCALGROUP("group"),
    ADGROUP("adGroup"),
    EXTERNAL("external");

    private final String value;

    RecipientKind(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match of the server value. Unknown or null input returns null.
     */
    public static RecipientKind fromValue(String value) {
        for (RecipientKind item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
