package app.usecase.api.model;

/**
 * Access mode of a share or public link. toString gives the server label.
 */
public enum LinkPermission {
    NONE("None"),
    PREVIEWONLY("PreviewOnly"),
    READONLY("ReadOnly"),
    READWRITE("ReadWrite");

    private final String label;

    LinkPermission(String label) {
        this.label = label;
    }

    /**
     * Exact, case-sensitive match of the server label. Unknown or null input returns null.
     */
    public static LinkPermission fromLabel(String label) {
        for (LinkPermission item : values()) {
            if (item.label.equals(label)) {
                return item;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
