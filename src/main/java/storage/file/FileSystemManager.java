/*
 * Builds the six file systems in fixed slots and lets callers fetch one by index, clear them all,
 * or initialize them all with one stream wrapper. Indices 0 to 5 select the serialized, salt,
 * settings, path, URI and plain file systems, in that order.
 */
package storage.file;

import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.transport.StreamWrapper;
import app.transport.StringCodec;

import java.util.ArrayList;
import java.util.List;

public class FileSystemManager {
    private List<BaseFileSystem> fileSystems;

    public FileSystemManager(StringCodec namingConventionHelper,
                             ServiceRegistry serviceRegistry) {
        fileSystems = new ArrayList<>(6);
        fileSystems.add(0, new SerializedFileSystem(namingConventionHelper, serviceRegistry));
        fileSystems.add(1, new SaltFileSystem(namingConventionHelper, serviceRegistry));
        fileSystems.add(2, new SettingsFileSystem(namingConventionHelper, serviceRegistry));
        fileSystems.add(3, new PathFileSystem(namingConventionHelper, serviceRegistry));
        fileSystems.add(4, new UriFileSystem(namingConventionHelper, serviceRegistry));
        fileSystems.add(5, new PlainFileSystem(namingConventionHelper, serviceRegistry));
    }

    public BaseFileSystem getFileSystem(int index) {
        // An out-of-range index gives null, not an exception.
        if (index < 0 || index >= 6)
            return null;
        return fileSystems.get(index);
    }

    public void clearAll() {
        for (BaseFileSystem fs : fileSystems)
            fs.clear();
    }

    public void initAll(StreamWrapper fileStreamWrapper) {
        // One try wraps the whole loop, so the first ApiException stops the remaining
        // initializations; it is logged, not thrown.
        try {
            for (BaseFileSystem fs : fileSystems)
                fs.initialize(fileStreamWrapper);
        } catch (ApiException e) {
            Logger.log(Log.INFO, "FileSystemManager", "Failed init file system: " + e.toString());
        }
    }

}
