/*
 * Resolves names through the resolver's getSecurePath and opens streams straight from the
 * provider, without the stream wrapper that the base class applies.
 */
package storage.file;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.transport.StringCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathFileSystem
        extends BaseFileSystem {
    /**
     * The base class keeps its resolver private, so this class holds its own reference for path
     * resolution.
     */
    private final StringCodec pathResolver;

    public PathFileSystem(StringCodec pathResolver,
                          ServiceRegistry serviceRegistry) {
        super(pathResolver, serviceRegistry);
        this.pathResolver = pathResolver;
    }

    @Override
    protected String resolvePath(String filename) {
        return pathResolver.getSecurePath(filename);
    }

    @Override
    public InputStream openInput(String filename)
            throws ApiException {
        try {
            resolveFile(filename);
            return fileProvider.openInputStream(resolvePath(filename));
        } catch (FileNotFoundException e) {
            throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
        }
    }

    @Override
    public OutputStream openOutput(String filename)
            throws ApiException {
        // Parent directories and an empty file are created first, as in the base class.
        File file = getOrCreateFile(filename);
        try {
            // The stream is returned unwrapped, so writing through this class does not depend on
            // streamWrapper.
            return fileProvider.openOutputStream(file, resolvePath(filename));
        } catch (FileNotFoundException e) {
            //noinspection ConstantConditions
            if (e.getCause() != null && e.getCause().toString().contains("EACCES"))
                throw new ApiException(ApiException.ErrorCode.PERMISSION_DENIED);
            throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
        }
    }
}
