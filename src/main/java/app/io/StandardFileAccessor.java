/*
 * Backs FileStore with plain java.io. File objects are built from a directory plus a file name, or
 * from one path. Streams come from FileInputStream and FileOutputStream, and each throws
 * FileNotFoundException when its path can't be opened.
 */
package app.io;

import app.transport.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StandardFileAccessor implements FileStore
{

    @Override
    public File createFile(String path, String file)
    {
        return new File(path, file);
    }

    @Override
    public InputStream openInputStream(String url) throws FileNotFoundException
    {
        return new FileInputStream(url);
    }

    @Override
    public OutputStream openOutputStream(File file, String name) throws FileNotFoundException
    {
        // name is used as a path only when file is null. Either way an existing file is truncated,
        // not appended to.
        if (file != null)
        {
            return new FileOutputStream(file);
        }
        else
        {
            return new FileOutputStream(name);
        }
    }

    @Override
    public File getFile(String uri)
    {
        return new File(uri);
    }
}
