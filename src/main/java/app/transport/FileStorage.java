package app.transport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage {
    File createFile(String folder, String name);
    /**
     * Throws FileNotFoundException when the named content cannot be opened.
     */
    InputStream openInputStream(String string) throws FileNotFoundException;
    /**
     * Takes both a File and a name string, so the two can disagree.
     */
    OutputStream openOutputStream(File file, String name) throws FileNotFoundException;
    File getFile(String uri);
}
