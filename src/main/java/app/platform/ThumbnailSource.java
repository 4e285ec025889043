/*
 * Serves files and thumbnails from file system 0 of the registry's FileSystemManager.
 */
package app.platform;

import android.content.Context;

import app.session.ServiceRegistry;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import app.transport.Store;

import com.melterio.views.ThumbnailLoader;

import java.io.File;

public class ThumbnailSource implements Store
{

    private final Context context;
    private final ServiceRegistry container;

    public ThumbnailSource(Context context, ServiceRegistry container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Object getFile(String path) {
        // Returns the resolved File only if it exists on disk, otherwise null.
        BaseFileSystem fs = container.get(FileSystemManager.class).getFileSystem(0);
        File f = fs.resolveFile(path);
        return f.exists() ? f : null;
    }

    @Override
    public Object getThumbnail(String path) {
        // The display's pixel width and height are passed to ThumbnailLoader along with the path,
        // and the loader's result is returned as it is.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return ThumbnailLoader.loadThumbnail(container.get(FileSystemManager.class).getFileSystem(0), path, width, height);
    }
}
