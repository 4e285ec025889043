package app.action.download;

import app.model.collections.ItemList;
import app.model.collections.StringMap;
import app.session.ApiException;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SessionFactory;
import app.session.SharedItem;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import storage.file.SerializedFileSystem;
import app.transport.ProgressCallback;
import app.transport.Registry;
import app.transport.RemoteService;
import app.transport.UserSettings;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadActionImpl implements DownloadAction {
    /**
     * The local store is file system slot 0; the cast fails if it is not a SerializedFileSystem.
     */
    private static SerializedFileSystem getDatabase(ServiceRegistry registry) {
        return (SerializedFileSystem) registry.get(FileSystemManager.class).getFileSystem(0);
    }

    /**
     * Asks the server for the item's modified time. Returns null and drops the path from the
     * registry when none is reported; otherwise also updates the cached folder entry.
     */
    private static Date fetchModified(ServiceRegistry registry, String path) throws ApiException, ParseException {
        // add path to list of items and then get all modified dates
        ItemList itemList = new ItemList();
        ArrayList<SharedItem> items = new ArrayList<>();
        FolderState folderState = registry.get(FolderState.class);
        SharedItem tempit = folderState.findByName(path);
        Registry registry1 = registry.get(Registry.class);
        // Prefer the folder entry, else the registry's shared item; a path neither knows is not found.
        if (tempit == null && registry1.getSharedItem(path) == null) {
            throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
        }
        items.add(tempit == null ? registry1.getSharedItem(path) : tempit);
        itemList.items = items;
        RemoteService remoteService = registry.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }
        StringMap modifiedMap = new StringMap();
        String accountId = registry.get(UserSettings.class).getUserRef();
        modifiedMap.values = remoteService.getProperties(itemList.items, accountId);
        String picKey = path;
        // The response map is keyed by the requested path.
        String temp = modifiedMap.values.get(picKey);
        if (temp == null) {
           registry1.removeEntry(path);
            return null;
        }

        // Parse the timestamp
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(temp);
        if (folderState.findByName(path) != null) {
            folderState.findByName(path).lastModified = date;
        }
        return date;
    }

    @SneakyThrows
    public static void downloadFile(String from, String to, ProgressCallback progressCallback, ServiceRegistry registry, Date modifed) {
        SerializedFileSystem fileSystem = getDatabase(registry);
        SharedItem item = registry.get(FolderState.class).findByName(from);
        long size = fileSystem.getSize(to);
        // With a folder entry, refuse when expiresAt plus 1 MiB (1,048,576) reaches the size
        // reported for the target.
        if (item != null && item.expiresAt + 1024L * 1024 >= size) {
            throw new ApiException(ApiException.ErrorCode.NOT_ENOUGH_STORAGE_SPACE);
        }
        RemoteService remoteService = registry.get(RemoteService.class);
        if (remoteService == null) {
            SessionFactory.openSession(registry);
            remoteService = registry.get(RemoteService.class);
        }
        // Download the file
        OutputStream outputStream = fileSystem.openOutput(to);
        if (outputStream == null) {
            throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
        }
        try {
            // A deleted item is asked for among the deleted ones; unknown items are passed as live.
            remoteService.download(from, outputStream, progressCallback, item != null && item.isDeleted);
        } catch (ApiException ex) {
                throw ex;
        }
        finally {
            // The stream is flushed and closed even after a failed download; a close error
            // replaces any download error.
            try {
                BaseFileSystem.flushAndClose(outputStream);
            } catch (IOException ex) {
                throw new ApiException(ApiException.ErrorCode.CANT_WRITE_TO_LOCAL_FILE_SYSTEM);
            }
        }


        // Metadata is written only after the download and close succeed.
        if (item != null) {
            item.lastModified = modifed;
            fileSystem.saveMetaData(to, item);
        } else {
            // Looks up the registry by the remote path, which is the key for both a first download
            // and a "path.tmp" replacement.
            SharedItem item2 = registry.get(Registry.class).getSharedItem(from);
            if (item2 != null) {
                item2.lastModified = modifed;
                fileSystem.saveMetaData(to, item2);
            }
        }
    }

    /**
     * A file with no saved metadata is always stale.
     */
    private boolean isStale(ServiceRegistry registry, String path, Date modified) {
        SerializedFileSystem fileSystem = getDatabase(registry);
        if (fileSystem.loadMetaData(path) == null) {
            return true;
        }
        return this.isDateChanged(modified, fileSystem.loadMetaData(path).lastModified, registry.get(UserSettings.class).getServerTimeZoneOffset().intValue());
    }

    private boolean isPinned(String path, ServiceRegistry registry) {
        SharedItem item = registry.get(FolderState.class).findByName(path);
        if (item == null) {
            return false;
        }
        return item.isDeleted;
    }

    private boolean isDateChanged(Date date, Date modified, int syncInt) {
        // Exact millisecond equality; a null saved time counts as changed.
        if (date.equals(modified)) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public DownloadResult execute(DownloadRequest request, ServiceRegistry registry) throws ApiException {
        DownloadResult result = new DownloadResult();
        result.path = null;
        String path = request.path;
        // A replacement goes to path.tmp so the existing copy stays intact if the download fails.
        String tempPath = path + ".tmp";
        BaseFileSystem fileSystem = getDatabase(registry);
        String partial = null;
        try {
            Date newModified = null;
            // Backups and deleted items use the cached folder time instead of asking the server;
            // that entry must exist or this throws NullPointerException.
            if (!(path.startsWith("backups") || this.isPinned(path, registry))) {
                newModified = fetchModified(registry, path);
            } else {
                newModified = registry.get(FolderState.class).findByName(path).lastModified;
            }
            // Set before the null check so an early NETWORK_ON_MAIN_THREAD return carries what was
            // filled in.
            result.modified = newModified;
            result.path = path;
            if (newModified == null) {
                throw new ApiException(ApiException.ErrorCode.FILE_NOT_FOUND);
            }
            // Missing locally: download straight to path. Present and stale: swap in a fresh copy.
            // Present and current: nothing to do.
            if (!fileSystem.exists(path)) {
                partial = path;
                downloadFile(path, path, request.options, registry, newModified);
            } else if (fileSystem.exists(path) && isStale(registry, path, newModified)) {
                // download to a temporary file, then replace the old file and its .sne companion
                partial = tempPath;
                downloadFile(path, tempPath, request.options, registry, newModified);
                // Old files are deleted before the renames so the temp pair can take their names.
                fileSystem.deleteFile(path);
                fileSystem.deleteFile(path + ".sne");
                fileSystem.rename(tempPath, path);
                fileSystem.rename(tempPath + ".sne", path + ".sne");
            }
        } catch (ApiException ex) {
            // This error is swallowed; the caller gets the partly filled result.
            if (ApiException.ErrorCode.NETWORK_ON_MAIN_THREAD == ex.getErrorCode()) {
                    return result;
            }
            // On cancel, the partial download (path, or the temporary file when replacing) is
            // deleted before rethrowing; an existing copy stays.
            if (ApiException.ErrorCode.CANCELED == ex.getErrorCode()) {
                if (partial != null) {
                    fileSystem.deleteFile(partial);
                }
            }
            throw ex;
        }
        catch (ParseException e) {
            // An unparsable server timestamp becomes MALFORMED_SERVER_RESPONSE.
            throw new ApiException(ApiException.ErrorCode.MALFORMED_SERVER_RESPONSE, e.getMessage());
        }
        return result;
    }
}
