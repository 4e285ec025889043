package app.transport;

public interface Store {
    /**
     * read and load both return Object, so callers must cast.
     */
    Object read(String guid);

    Object load(String key);
}
