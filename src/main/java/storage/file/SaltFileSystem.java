/*
 * Stores one salt as the bytes of salt.bin under the secure path. Its stream methods bypass the
 * base class and turn FileNotFoundException into a null result. As a result, writeSalt gives up
 * quietly when the output cannot open, and readSalt returns null for a missing, unreadable or
 * short file. Stream errors here are printed or dropped, not thrown.
 */
package storage.file;

import app.session.ServiceRegistry;
import app.transport.StringCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaltFileSystem extends BaseFileSystem {
    private final StringCodec resolver2;

    public SaltFileSystem(StringCodec resolver,
                          ServiceRegistry serviceRegistry) {
        super(resolver, serviceRegistry);
        this.resolver2 = resolver;
    }

    public void writeSalt(byte[] salt) {
        OutputStream outputStream = openOutput("salt.bin");
        if (outputStream == null)
            return;
        try {
            outputStream.write(salt);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                flushAndClose(outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteSalt() {
        deleteFile("salt.bin");
    }

    public byte[] readSalt() {
        File file = resolveFile("salt.bin");
        if (!file.exists())
            return null;

        InputStream inputStream;
        inputStream = openInput("salt.bin");
        // The buffer matches the current file length, so a 16-byte salt.bin gives a 16-byte array.
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        int counter;
        try {
            // A single read call. If it returns fewer bytes than the file holds, the check below
            // rejects the result. An empty file reads 0 bytes, which matches its length, so an
            // empty array is returned.
            counter = inputStream.read(bytes);
        } catch (IOException e) {
            // an error occurs, so return null
            return null;
        } finally {
            // Runs on both the error path and the normal path.
            closeRead(inputStream);
        }
        if (counter != length)
            // corrupted, return null
            return null;

        // read successfully
        return bytes;
    }

    @Override
    protected String resolvePath(String filename) {
        return resolver2.getSecurePath(filename);
    }

    @Override
    public InputStream openInput(String filename) {
        InputStream inputStream = null;
        try {
            inputStream = fileProvider.openInputStream(resolver2.getSecurePath(filename));
        } catch (FileNotFoundException ignored) {
        }
        return inputStream;
    }

    @Override
    public OutputStream openOutput(String filename) {
        OutputStream outputStream = null;
        try {
            // No File is passed, so only the secure path names the target, and no parent
            // directories are created here.
            outputStream = fileProvider.openOutputStream((File) null, resolver2.getSecurePath(filename));
        } catch (FileNotFoundException ignored) {
        }
        return outputStream;
    }
}
