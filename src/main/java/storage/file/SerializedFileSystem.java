/*
 * Saves and loads one SharedItem per key with Java serialization, in a file named after the key
 * plus .sne. Names go through StringUtils.lowercaseExtension and then the resolver's getCloudPath.
 * Both directions use the base class's wrapped streams, so initialize must have run first.
 * Serialization and I/O problems are logged at debug level, and loading then returns null.
 */
package storage.file;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SerializedFileSystem extends BaseFileSystem {
    private final StringCodec pathResolver;

    public SerializedFileSystem(StringCodec pathResolver,
                                ServiceRegistry serviceRegistry) {
        super(pathResolver, serviceRegistry);
        this.pathResolver = pathResolver;
    }

    public void saveMetaData(String key, SharedItem files) throws ApiException {
        // An ApiException from opening is the only failure passed to the caller; later I/O errors
        // are only logged.
        OutputStream outputStream = openOutput(key + ".sne");
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(files);
        } catch (IOException e) {
            Logger.log(Log.DEBUG, getClass().getSimpleName(), "setFileMetaData1: catch exception " + e.toString());
        } finally {
            try {
                if (objectOutputStream != null) {
                    // Closing the object stream also closes the stream beneath it. If the object
                    // stream was never built, the raw stream is closed directly instead.
                    flushAndClose(objectOutputStream);
                } else {
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger.log(Log.DEBUG, SerializedFileSystem.class.getSimpleName(), "setFileMetaData2: catch exception " + e.toString());
            }
        }
    }

    @Override
    protected String resolvePath(String filename) {
        return pathResolver.getCloudPath(StringUtils.lowercaseExtension(filename));
    }


    public SharedItem loadMetaData(String key) {
        SharedItem list;
        ObjectInputStream objectInputStream;
        InputStream fileInputStream = null;
        String filename = key + ".sne";
        try {
            fileInputStream = openInput(filename);
            objectInputStream = new ObjectInputStream(fileInputStream);
            list = (SharedItem) objectInputStream.readObject();
            objectInputStream.close();
            return list;
        } catch (IOException | ClassNotFoundException | ApiException e) {
            Logger.log(Log.DEBUG, SerializedFileSystem.class.getSimpleName(), "getFileMetaData: catch exception " + e.toString());
        } finally {
            // Also closes the underlying stream when opening or reading failed before the object
            // stream could close it.
            closeRead(fileInputStream);
        }
        // Reached only after a logged failure.
        return null;
    }


}
