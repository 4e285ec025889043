package storage.file;

import app.session.ServiceRegistry;
import app.transport.FileStorage;
import app.transport.FileStore;
import app.transport.StringCodec;

public class UriFileSystem extends PathFileSystem {
    private final StringCodec resolver2;  // TODO this is a duplicate since PathFileSystem already has a resolver.

    public UriFileSystem(StringCodec resolver,
                         ServiceRegistry serviceRegistry) {
        super(resolver, serviceRegistry);
        this.resolver2 = resolver;
        // Runs after the superclass constructor, replacing the FileStorage it set with the
        // FileStore service.
        this.fileProvider = (FileStorage) serviceRegistry.getService(FileStore.class);
    }

    @Override
    protected String resolvePath(String filename) {
        if (filename.startsWith("file://"))
            return filename.substring(7);
        return resolver2.getExternalPath(filename);
    }
}
