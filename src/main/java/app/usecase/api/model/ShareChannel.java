package app.usecase.api.model;

/**
 * How an invitation reaches its collaborator (the server's protectionLevel). toString gives the
 * server label.
 */
public enum ShareChannel {
    PUBLICLINK("publicLink"),
    TEXTMESSAGE("textMessage"),
    EMAIL("email");

    private final String label;

    ShareChannel(String label) {
        this.label = label;
    }

    /**
     * Exact, case-sensitive match of the server label. Unknown or null input returns null.
     */
    public static ShareChannel fromLabel(String label) {
        for (ShareChannel item : values()) {
            if (item.label.equals(label)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
