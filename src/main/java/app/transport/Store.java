package app.transport;

public interface Store {
    /**
     * getFile and getThumbnail both return Object, so callers must cast.
     */
    Object getFile(String path);
    Object getThumbnail(String path);
}
