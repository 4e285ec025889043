package app.transport;

/**
 * Local storage locations: each method returns the directory of one kind of data with suffix
 * appended.
 */
public interface StringCodec {
    String getSecurePath(String suffix);

    /**
     * Returns the free space in bytes at the given path.
     */
    long getFreeSpace(String path);

    String getExternalPath(String suffix);

    String getCloudPath(String suffix);

    String getSharedPrefPath(String suffix);
}
