package com.melterio.docprovider;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.action.fetch.FetchAction;
import app.action.fetch.FetchActionImpl;
import app.action.remove.RemoveAction;
import app.action.remove.RemoveActionImpl;
import app.action.submit.SubmitAction;
import app.action.submit.SubmitActionImpl;
import app.action.submit.SubmitItem;
import app.item.ItemHandler;
import app.item.ItemLocation;
import app.item.ItemQuery;
import app.transfer.TransferOp;
import app.transfer.TransferOpImpl;
import app.session.ApiException;
import app.session.FileMetadata;
import app.session.FilePaths;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.session.TaskState;
import app.transport.RemoteService;
import app.transport.Session;
import app.transport.SyncState;
import app.transport.UserSettings;

import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

public class DocumentBackend {
    /**
     * Display name of the top folder, from resources.
     */
    private String rootName;
    /**
     * Shared folder path from UserSettings, URL-decoded; when empty, the shared entry is left out
     * of the top listing.
     */
    private String sharedRootPath;
    /**
     * Public so the provider can tell offline listings by their name.
     */
    public String offlineLabel;

    /**
     * Set by a successful signIn; after that, signIn returns true at once.
     */
    private Boolean configured = false;
    private ServiceRegistry container;

    /**
     * Keeps only items whose offline copy is UPDATED or FAILED_UPDATE, in input order.
     */
    private List<SharedItem> updatedEntries(List<OfflineItem> items) {
        List<SharedItem> retval = new ArrayList<>();
        for (OfflineItem e : items) {
            if (e.state == OfflineItem.OfflineItemState.UPDATED || e.state == OfflineItem.OfflineItemState.FAILED_UPDATE) {
                retval.add(e.sharedItem);
            }
        }
        return retval;
    }

    /**
     * Called from openFolder when any of the three names is null; it needs the container for
     * UserSettings.
     */
    private void loadStrings(Context context) {
        rootName = context.getString(R.string.root_folder_name);
        sharedRootPath = StringUtils.urlDecode(container.<UserSettings>get(UserSettings.class).getSharedFolder());
        offlineLabel = context.getString(R.string.fileBrowserNavigationAvailableOffline);
    }

    /**
     * Builds the top listing: the root entry with an empty href, the offline entry with href
     * "?availableOffline", and the shared entry only when sharedRootPath is non-empty. All are
     * isPublic, which the provider shows as folders.
     */
    private FolderInfo buildRootListing() {
        FolderInfo handle = new FolderInfo();
        SharedItem item = new SharedItem();
        item.href = "";
        item.token = rootName;
        item.isPublic = true;
        SharedItem rootItem = new SharedItem();
        rootItem.href = rootName + "/" + sharedRootPath;
        rootItem.token = sharedRootPath;
        rootItem.isPublic = true;

        SharedItem offlineItem = new SharedItem();
        offlineItem.href = "?availableOffline";
        offlineItem.token = offlineLabel;
        offlineItem.isPublic = true;
        handle.children.add(item);
        handle.children.add(offlineItem);
        if (sharedRootPath.length() != 0) {
            handle.children.add(rootItem);
        }
        return handle;
    }

    /**
     * Reuses a registered Session or creates one for hostName through the registered
     * SessionFactory, then stores it in the container. Returns false only when no session results.
     */
    private boolean registerSession(String hostName) {
        Session session = container.<Session>get(Session.class);
        if(null == session) {
        	// The SessionFactory must be registered here, or this throws.
        	Session.SessionFactory sf = container.<Session.SessionFactory>get(Session.SessionFactory.class);
        	session = sf.createSession(hostName);
        }
                
        if (session == null) {
            return false;
        }
        container.put(Session.class, session);
        return true;
    }

    /**
     * Lists the refreshed offline items, keeping only updated ones; path is empty and name is
     * offlineLabel, which is how the provider knows to use each href as the id.
     */
    private FolderInfo buildOfflineListing() {
        OfflineItemsManager manager = container.get(OfflineItemsManager.class);
        List<OfflineItem> items = manager.getItemsRefreshed();
        FolderInfo handle = new FolderInfo();
        handle.children = updatedEntries(items);
        handle.path = "";
        handle.name = offlineLabel;
        return handle;
    }

    private String resolveDocrootPath(String path) {
        UserSettings settings = container.<UserSettings>get(UserSettings.class);
        String rootPath = settings.getSharedFolder();
        return path.replace("*docroot*/" + sharedRootPath, rootPath);
    }

    private String stripScheme(String serverUrl) {
        String[] parts = serverUrl.split("://");
        if (parts.length == 1) {
            return serverUrl;
        }
        return parts[1];
    }

    private Boolean isNonEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Checks the offline label, then the root name, then the shared entry's href; anything else
     * gets the plain folder icon.
     */
    public int iconResourceFor(SharedItem item) {
        if (item.token.equals(offlineLabel)) {
            return R.drawable.available_offline;
        }
        if (item.token.equals(rootName)) {
            return R.drawable.cloud_drive;
        }
        if (item.href.equals(rootName + "/" + sharedRootPath)) {
            return R.drawable.shared_with_me;
        }
        return R.drawable.folder;
    }

    public FolderInfo openFolder(Context context, String path) {
        FolderInfo folderInfo;
        // Names are loaded once; later calls keep them even if settings change.
        if (rootName == null || sharedRootPath == null || offlineLabel == null) {
            loadStrings(context);
        }

        if (path.contains(rootName)) {
            path = path.replace("*docroot*/" + rootName + "/", "")
                    .replace("*docroot*/" + rootName, "");
        } else if (sharedRootPath.length() > 0 && path.contains(sharedRootPath)) {
            path = resolveDocrootPath(path);
        } else if (path.contains(offlineLabel)) {
            return buildOfflineListing();
        } else if (path.contains("*docroot*")) {
            return buildRootListing();
        }

        try {
            TransferOp.TransferParams args = new TransferOp.TransferParams();
            args.token = path;
            // ALL here, unlike the REFRESH step that reloadParent uses.
            args.cursor = TransferOp.TransferStep.ALL;
            TransferOpImpl op = new TransferOpImpl();
            TransferOp.TransferResult result = op.execute(args, container);
            FolderState state = container.<FolderState>get(FolderState.class);
            // The listing is also kept in the shared FolderState.
            state.loadFrom(result.handle);
            folderInfo = result.handle;
        } catch (ApiException e) {
            Logger.log(Log.INFO, "MelterioDocProvider", "openFolderEpic failed " + e.toString());
            e.printStackTrace();
            // A failed listing returns null, which the provider turns into an empty cursor.
            return null;
        }
        return folderInfo;
    }

    /**
     * Returns null while SyncState is locked or when no server address is set; otherwise returns
     * the address without its scheme.
     */
    public String getServerHost() {
        String hostName = null;
        SyncState s = container.<SyncState>get(SyncState.class);
        if(s.isLocked()) {
            return null;
        }
        UserSettings settings = container.<UserSettings>get(UserSettings.class);
        String serverUrl = settings.getServerAddress();
        if (serverUrl != null) {
            hostName = stripScheme(serverUrl);
        }
        return hostName;
    }

    public void setContainer(ServiceRegistry container) {
        this.container = container;
    }

    /**
     * Creates an empty document at path after checking that the refreshed parent listing has no
     * item of that name. An ApiException from the check or the create becomes a
     * FileNotFoundException.
     */
    public void createFile(String path) throws FileNotFoundException {
        RemoveAction.RemoveRequest args = new RemoveAction.RemoveRequest();
        // The provider path still carries "*docroot*/<root name>/", as in openFolder.
        args.path = toDocumentPath(path);
        RemoveActionImpl createFileOps = new RemoveActionImpl();
        try {
            // The empty PUT would empty a file of that name, so a name in use is refused.
            if (reloadParent(args.path).findByName(args.path) != null) {
                // Thrown inside the try but passes out directly, since only ApiException is
                // caught.
                throw new FileNotFoundException("Document exists: " + path);
            }
            createFileOps.execute(args, container);
            // Listed anew, so the next listing shows the new document and opening it finds it.
            reloadParent(args.path);
        } catch (ApiException e) {
            Logger.log(Log.INFO, "MelterioDocProvider", "Failed to new create file: " + e.toString());
            throw new FileNotFoundException("Failed to create document with name" + path);
        }
    }

    /**
     * Deletes path with the item sheet's delete (deleteResources) and waits for its task.
     */
    public void deleteFile(String path) throws FileNotFoundException {
        SubmitAction.SubmitRequest args = new SubmitAction.SubmitRequest();
        // A single page whose name is the last path segment.
        args.pages = Collections.<FilePaths>singletonList(new SubmitItem(path, StringUtils.getFileName(path)));
        try {
            awaitTask(new SubmitActionImpl().execute(args, container).data, path);
        } catch (ApiException e) {
            throw new FileNotFoundException("Failed to delete " + path + ": " + e.toString());
        }
    }

    /**
     * Renames path to name in its folder with the item sheet's rename (moveResources) and waits for
     * its task.
     */
    public void renameFile(String path, String name) throws FileNotFoundException {
        ItemQuery.ItemRequest args = new ItemQuery.ItemRequest();
        // Carries the source path, its file name, its parent folder and the new name.
        args.item = new ItemLocation(path, StringUtils.getFileName(path), StringUtils.getParentPath(path), name);
        try {
            awaitTask(new ItemHandler().execute(args, container).result, path);
        } catch (ApiException e) {
            throw new FileNotFoundException("Failed to rename " + path + ": " + e.toString());
        }
    }

    /**
     * Polls the server's task as the item sheet does until it ends, then lists the folder of path
     * anew. A task that did not complete (a name in use, no permission) throws.
     */
    private void awaitTask(FileMetadata task, String path) throws ApiException, FileNotFoundException {
        FetchAction.FetchRequest poll = new FetchAction.FetchRequest();
        // The returned task's name and revision go into the request's path and limit fields, which
        // identify the task to poll.
        poll.path = task.getName();
        poll.limit = task.getRevision();
        // Fetches the task again every 300 ms for as long as it reports RUNNING, blocking the
        // calling thread.
        while ((task = new FetchActionImpl().execute(poll, container).data).getType() == TaskState.RUNNING) {
            SystemClock.sleep(300);
        }
        if (task.getType() != TaskState.COMPLETED) {
            // The message carries the task's url field.
            throw new FileNotFoundException(path + ": " + task.getUrl());
        }
        reloadParent(path);
    }

    /**
     * Fetches the folder that holds path from the server, past the cached listing, into
     * FolderState.
     */
    private FolderState reloadParent(String path) throws ApiException {
        TransferOp.TransferParams args = new TransferOp.TransferParams();
        // The parent of path, so the folder that holds the item is listed.
        args.token = StringUtils.getParentPath(path);
        args.cursor = TransferOp.TransferStep.REFRESH;
        FolderState state = container.<FolderState>get(FolderState.class);
        state.loadFrom(new TransferOpImpl().execute(args, container).handle);
        return state;
    }

    public String toDocumentPath(String documentId) {
        String result = documentId.replace("*docroot*/", "");
        result = result.replace(rootName + "/", "");
        result = result.replace(offlineLabel + "/", "");
        return result;
    }

    /**
     * A set pin code counts as credentials; otherwise the server, username and shared secret must
     * all be non-empty.
     */
    public boolean hasCredentials() {
        SyncState syncState = container.<SyncState>get(SyncState.class);
        if (syncState.hasPinCode()) {
            return true;
        }
        UserSettings settings = container.<UserSettings>get(UserSettings.class);
        String serverName = settings.getServerAddress();
        String username = settings.getUsername();
        String password = settings.getSharedSecret();
        return isNonEmpty(serverName) && isNonEmpty(username) && isNonEmpty(password);
    }

    /**
     * Uses the given container from now on, creates or reuses a Session for the server address and
     * logs in. The RemoteService is stored and configured is set only on success.
     */
    public boolean signIn(ServiceRegistry container) {
        if(configured) {
            return true;
        }
        this.container = container;

        UserSettings settings = this.container.<UserSettings>get(UserSettings.class);
        String serverName = settings.getServerAddress();
        String username = settings.getUsername();
        String password = settings.getSharedSecret();
        // A null server or empty username fails before any session is made.
        if (serverName != null && username.length() != 0) {
            if (!registerSession(serverName)) {
                return false;
            }
        } else {
            return false;
        }
        Session session = this.container.<Session>get(Session.class);
        RemoteService service;
        try {
            // Any ApiException from login is reported as false.
            service = session.login(username, password);
        } catch (ApiException e) {
            return false;
        }
        if (null == service) {
            return false;
        }
        this.container.put(RemoteService.class, service);
        configured = true;
        return true;
    }
}
