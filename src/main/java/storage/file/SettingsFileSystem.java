/*
 * Persists one String-to-Object HashMap per key through Java serialization. It uses the base
 * class's wrapped streams, so initialize must run before saving or loading. Opening errors on save
 * reach the caller, while every other failure is logged at debug level and a load then yields
 * null.
 */
package storage.file;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.transport.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Keys are used as file names as they are, with no extension added, and resolved through
 * getSharedPrefPath.
 */
public class SettingsFileSystem extends BaseFileSystem {
    /**
     * The base class keeps its resolver private, so a second reference is held here for path
     * resolution.
     */
    private final StringCodec resolver2;

    public SettingsFileSystem(StringCodec resolver, ServiceRegistry serviceRegistry) {
        super(resolver, serviceRegistry);
        this.resolver2 = resolver;
    }

    public void saveSettings(String key, HashMap<String, Object> content) throws ApiException {
        // An ApiException from opening or creating the file reaches the caller; later I/O errors
        // are only logged.
        OutputStream outputStream = openOutput(key);
        if (outputStream != null) {
            ObjectOutputStream objectOutputStream = null;
            try {
                objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(content);
            } catch (IOException e) {
                Logger.log(Log.DEBUG, getClass().getSimpleName(), "setSettingContent 1: catch exception " + e.toString());
            } finally {
                try {
                    if (objectOutputStream != null) {
                        // Flushes and closes the object stream, which closes the file stream too.
                        // When the object stream was never built, the file stream is closed on its
                        // own.
                        flushAndClose(objectOutputStream);
                    } else {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    Logger.log(Log.DEBUG, SettingsFileSystem.class.getSimpleName(), "setSettingContent 2: catch exception " + e.toString());
                }
            }
        }
    }

    @Override
    protected String resolvePath(String filename) {
        return resolver2.getSharedPrefPath(filename);
    }

    public HashMap<String, Object> loadSettings(String key) {
        HashMap<String, Object> list;
        ObjectInputStream objectInputStream;
        InputStream fileInputStream = null;
        try {
            fileInputStream = openInput(key);
            // A null stream means there is nothing to load.
            if (fileInputStream == null) {
                return null;
            }
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Unchecked cast: the entries of the map are not checked against the declared key and
            // value types.
            list = (HashMap<String, Object>) objectInputStream.readObject();
            objectInputStream.close();
            return list;
        } catch (IOException | ClassNotFoundException | ApiException e) {
            Logger.log(Log.DEBUG, SettingsFileSystem.class.getSimpleName(), "getSettingContent: catch exception " + e.toString());
        } finally {
            // Closes the file stream on every path, including failures that happen before the
            // object stream closed it.
            closeRead(fileInputStream);
        }
        // Reached only after a logged failure.
        return null;
    }
}
