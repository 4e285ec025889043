/*
 * Maps logical file names onto local File objects and streams. Each subclass supplies resolvePath,
 * and every other operation resolves through it and then asks the FileStorage service, taken from
 * the registry, for the File or stream. initialize stores the stream wrapper and creates the root
 * directory. The openInput and openOutput here pass their streams through that wrapper, so
 * initialize must run before them. The empty name stands for the root, and write failures surface
 * as ApiException codes.
 */
package storage.file;

import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.StringUtils;
import app.transport.FileStorage;
import app.transport.StreamWrapper;
import app.transport.StringCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base file system
 */
public abstract class BaseFileSystem {
    /**
     * Used only by getSize, for its free-space query.
     */
    private final StringCodec resolver;
    /**
     * Set only by initialize and null until then.
     */
    private StreamWrapper streamWrapper;
    /**
     * Subclasses read it to open their own streams, and UriFileSystem replaces it after
     * construction.
     */
    protected FileStorage fileProvider;

    public BaseFileSystem(StringCodec resolver, ServiceRegistry registry) {
        this.resolver = resolver;
        this.fileProvider = (FileStorage) registry.getService(FileStorage.class);
    }

    /**
     * An existing parent is accepted, also one that another download made after the look; only a
     * failed mkdirs throws.
     */
    private void createParentDirs(File file)
            throws ApiException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs() && !parent.isDirectory())
                throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
        }
    }

    private void deleteRecursively(File file) {
        // list() gives null when the path is not a directory or cannot be read; then nothing is
        // deleted, not even the path itself.
        String[] list = file.list();
        if (list != null) {
            if (list.length > 0) {
                for (String aList : list) {
                    File entry = fileProvider.createFile(file.getPath(), aList);
                    // Directories are emptied first, because File.delete cannot remove a non-empty
                    // directory.
                    if (entry.isDirectory())
                        deleteRecursively(entry);
                    else {
                        entry.delete();
                    }
                }
            }
            // Runs after the children are gone, so the emptied directory can be removed.
            file.delete();
        }
    }

    public File getOrCreateFile(String filename)
            throws ApiException {
        File file = resolveFile(filename);
        createParentDirs(file);
        // An existing file is returned as is and is not truncated.
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
            }
        return file;
    }

    public void clear() {
        // The empty name resolves to this file system's root, so the root itself goes too;
        // initialize recreates it.
        deleteTree("");
    }

    public void initialize(StreamWrapper wrapper)
            throws ApiException {
        this.streamWrapper = wrapper;
        // Creates the root directory and any missing parents.
        getOrCreateDir("");
    }

    public void rename(String oldName, String newName) {
        File oldFile = new File(resolvePath(oldName));
        File newFile = new File(resolvePath(newName));
        if (oldFile.exists())
            oldFile.renameTo(newFile);
    }

    public File getOrCreateDir(String dirname)
            throws ApiException {
        File file = resolveFile(dirname);
        createParentDirs(file);
        if (!file.exists()) {
            // Parents already exist after the step above, so a single mkdir is enough.
            file.mkdir();
        }
        return file;
    }

    public void deleteFile(String filename) {
        File file = resolveFile(filename);
        file.delete();
    }

    public void deleteTree(String filename) {
        File file = resolveFile(filename);
        deleteRecursively(file);
    }


    public Boolean exists(String filename) {
        File file = resolveFile(filename);
        return file.exists();
    }

    protected abstract String resolvePath(String filename);

    public long getSize(String uri) {
        // Returns the resolver's free-space figure for the parent of this file system's root, not
        // the size of a file.
        String dirPath = StringUtils.getParentPath(resolveFile("").getPath());
        return resolver.getFreeSpace(dirPath);
    }

    public InputStream openInput(String filename)
            throws ApiException {
        try {
            File file = resolveFile(filename);
            String path = resolvePath(filename);
            InputStream inputStream = fileProvider.openInputStream(path);
            // The raw provider stream is wrapped here, which needs streamWrapper already set by
            // initialize.
            return streamWrapper.wrapInputStream(inputStream);
        } catch (FileNotFoundException e) {
            throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
        }
    }

    public OutputStream openOutput(String filename)
            throws ApiException {
        // Creates parent directories and an empty file first, so a missing file exists before the
        // stream opens.
        File file = getOrCreateFile(filename);
        OutputStream outputStream;
        try {
            outputStream = fileProvider.openOutputStream(file, resolvePath(filename));
        } catch (FileNotFoundException e) {
            //noinspection ConstantConditions
            if (e.getCause() != null && e.getCause().toString().contains("EACCES"))
                throw new ApiException(ApiException.ErrorCode.PERMISSION_DENIED);

            // Any other open failure, including one whose cause does not mention EACCES, is
            // reported as FILE_NOT_FOUND.
            throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
        }
        // Wrapped like the input side, so initialize must have run.
        return streamWrapper.wrapOutputStream(outputStream);
    }

    public File resolveFile(String filename) {
        String path = resolvePath(filename);
        return fileProvider.getFile(path);
    }

    /**
     * Ends a write: the stream is flushed, and closed even if the flush fails.
     */
    public static void flushAndClose(OutputStream stream) throws IOException {
        try {
            stream.flush();
        } finally {
            stream.close();
        }
    }

    /**
     * Closes a stream that was read from, if one was opened; a close error is ignored.
     */
    public static void closeRead(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
