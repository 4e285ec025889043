package app.transport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage {

    File getFile(String folder, String name);

    /**
     * Throws FileNotFoundException when the named content cannot be opened.
     */
    InputStream open(String string) throws FileNotFoundException;

    /**
     * Takes both a File and a uri string, so the two can disagree.
     */
    OutputStream create(File file, String uri) throws FileNotFoundException;

    File getTempFile(String suffix);
}
