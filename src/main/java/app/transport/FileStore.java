package app.transport;

/**
 * An abstract file store.
 */
public interface FileStore extends FileStorage {
}
