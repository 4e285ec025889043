/*
 * Exposes the remote folders as an Android DocumentsProvider, translating document ids into
 * DocumentBackend paths. Setup is lazy: ensureInitialized makes a private container, copies core
 * components from the application's container, and signs in only when SyncState is unlocked;
 * ensureSyncStarted signs in later. Listing ids take the form "root/" + path, or an item's href in
 * offline listings. queryChildDocuments caches each listed item under its id, so queryDocument can
 * report its type and flags. While the pin is locked, listings return an empty cursor and open the
 * passcode screen; opening a document downloads it first when connected.
 */
package com.melterio.docprovider;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.action.download.DownloadAction;
import app.action.download.DownloadActionImpl;
import app.init.AppInitializer;
import app.platform.ComponentRegistrar;
import app.platform.ConnectivityMonitor;
import app.session.ApiException;
import app.session.FolderInfo;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Lifecycle;
import app.transport.SyncState;

import com.melterio.core.application.MelterioApplication;
import com.melterio.security.PasscodeActivity;
import com.melterio.storage.FileDescriptorProvider;
import com.melterio.storage.PipeFileDescriptorProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pt.ptempresas.android.dvirtual360.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MelterioDocProvider extends DocumentsProvider {

    private final static String TAG = "MelterioDocProvider";
    /**
     * Root columns used when the caller passes no projection.
     */
    private final static String[] ROOT_PROJECTION = new String[] {
            Root.COLUMN_ROOT_ID, Root.COLUMN_MIME_TYPES, Root.COLUMN_FLAGS,
            Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES };

    /**
     * Document columns used when the caller passes no projection.
     */
    private final static String[] DOCUMENT_PROJECTION = new String[] {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_ICON };

    /**
     * Set by initialize; onCreate clears it.
     */
    private boolean initialized;
    /**
     * Set by startSync; ensureSyncStarted checks it so sign-in is not repeated.
     */
    private boolean syncStarted;
    /**
     * Volatile so queryDocument, which takes no lock, sees the map created under the provider
     * lock.
     */
    private volatile Map<String, SharedItem> itemsCache;
    private DocumentBackend backend;
    private AppInitializer factory;
    private ServiceRegistry container = null;

    /**
     * Folders (isPublic) that are not read-only accept new children; any item that is not
     * read-only supports write, delete and rename. Example: a writable folder gets create, write,
     * delete and rename; a null item gets 0.
     */
    private int flagsFor(SharedItem item) {
        if (item == null) {
            return 0;
        }
        int flags = 0;
        if (item.isPublic) {
            flags |= item.access == SharedItem.Access.ReadOnly ? 0 : Document.FLAG_DIR_SUPPORTS_CREATE;
        }
        flags |= item.access == SharedItem.Access.ReadOnly ? 0
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
        return flags;
    }

    /**
     * Folders use the backend's icons. Files look up a drawable named by the extension and fall back to
     * no_extention when none is found.
     */
    private int iconFor(SharedItem item, Context context) {
        if (item == null) {
            return R.drawable.no_extention;
        }
        if (item.isPublic) {
            return backend.iconResourceFor(item);
        }

        if (item.extension == null) {
            return R.drawable.no_extention;
        }

        Context aContext = context;
        // Looks up a drawable named after the extension; getIdentifier returns 0 when none exists.
        int resIdentifier = aContext.getResources().getIdentifier(item.extension, "drawable", aContext.getPackageName());

        return resIdentifier != 0 ? resIdentifier : R.drawable.no_extention;
    }

    /**
     * Takes the text after the last dot. Example: "report.final.pdf" looks up "pdf"; "README"
     * looks up "README"; a name made only of dots splits to nothing and returns null.
     */
    private String mimeTypeOfName(String filename){
        // Guesses the mime type from the file extension.
        String[] splited = filename.split("\\.");
        if (splited.length == 0) {
            return null;
        }
        String ext = splited[splited.length-1];

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String retval = mime.getMimeTypeFromExtension(ext);
        return retval;
    }


    private static String[] documentProjectionOrDefault(String[] projection) {
        return projection != null ? projection : DOCUMENT_PROJECTION;
    }

    /**
     * The extension also serves for the MIME lookup.
     */
    private String mimeTypeFor(SharedItem item) {
        if (item == null) {
            return null;
        }

        // Folders report the directory MIME type; files map their extension, and an unknown or
        // missing extension gives null.
        if (item.isPublic) {
            return Document.MIME_TYPE_DIR;
        } else {
            if (item.extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = item.extension;
                return mime.getMimeTypeFromExtension(ext);
            }
        }
        return null;
    }

    private String fileNameOf(String path) {
        return new File(path).getName();
    }

    /**
     * Static so other components can make open pickers reload; the change is sent for the
     * provider's authority URI, with no observer skipped.
     */
    public static void notifyDocumentsChanged(Context context) {
        Log.v(TAG, "notifyRefreshDocumentProvider: ");
		final Uri rootUri = Uri.parse(ContentResolver.SCHEME_CONTENT
				+ "://" + "com.pt.melterio.docprovider");
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.notifyChange(rootUri, null);
    }

    private static String[] rootProjectionOrDefault(String[] projection) {
        return projection != null ? projection : ROOT_PROJECTION;
    }

    /**
     * When the application object is a wrapper, the real MelterioApplication is read from its public
     * "realApplication" field by reflection. Returns null when that field is absent.
     */
    private ServiceRegistry resolveContainer(Context context) {
        MelterioApplication app;
        if (context.getApplicationContext() instanceof MelterioApplication) {
            app = (MelterioApplication)context.getApplicationContext();
        } else {
            try {
                // getField finds only public fields, inherited ones included.
                Field f = context.getApplicationContext().getClass().getField("realApplication");
                f.setAccessible(true);
                app = (MelterioApplication)f.get(context.getApplicationContext());
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return app.getContainer();
    }

    /**
     * Drops the first path segment; an id without "/" maps to the "*docroot*" marker. Example:
     * "root/Docs/a" becomes "Docs/a", and "Root" becomes "*docroot*".
     */
    private String pathAfterRoot(String relPath) {
        String rootName;
        String path;
        int firstDash = relPath.indexOf("/");
        if ((firstDash != -1) && (relPath.length() >= (rootName = relPath.substring(0, firstDash)).length())) {
            path = relPath.substring(rootName.length() + 1);
        } else {
            path = "*docroot*";
        }
        return path;
    }

    /**
     * Keeps what follows the last "root/", so "root/Docs/a" gives "Docs/a"; an id without "root/",
     * or exactly "root/", comes back whole.
     */
    private String stripRootPrefix(String rawDocId) {
        String[] splitted = rawDocId.split("root/");
        if (splitted.length == 0) {
            return rawDocId;
        }
        return splitted[splitted.length - 1];
    }

    /**
     * Order matters: first a fresh container, then core components copied from the app, then sync
     * and sign-in (which needs the session factory that sync registers) only if unlocked, then the
     * backend's container.
     */
    public void initialize() {
        Context context = getContext();
        backend = new DocumentBackend();
        factory = new AppInitializer();
        container = factory.createComponents(context, true);
        ServiceRegistry appContainer = resolveContainer(context);
        ComponentRegistrar registrar = new ComponentRegistrar(context);
        // Copies the application's core components into the provider's own container before any of
        // them is read.
        registrar.copyCoreComponents(appContainer, container);
        SyncState syncState = container.<SyncState>get(SyncState.class);
        if(!syncState.isLocked()) {
            startSync(context);
        }
        backend.setContainer(container);
        initialized = true;
    }

    /**
     * Finishes component setup and signs the backend in; syncStarted is set whatever signIn
     * returns.
     */
    public void startSync(Context context) {
        factory.initComponents(context, container);
        backend.signIn(container);
        syncStarted = true;
    }

    /**
     * Synchronized so concurrent provider calls run initialize at most once.
     */
    private synchronized void ensureInitialized() {
        if (!initialized) {
            initialize();
        }
    }

    /**
     * Synchronized so concurrent listings start sync at most once.
     */
    private synchronized void ensureSyncStarted() {
        if (!syncStarted) {
            startSync(getContext());
        }
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType,
                                 String displayName) throws FileNotFoundException {
        ensureInitialized();
        // Example: parent "root/Docs" with name "a.txt" gives "Docs/a.txt", and "root/Docs/a.txt"
        // is returned.
        String backendPath = pathAfterRoot(parentDocumentId);
        backendPath = backendPath + "/" + displayName;
        backend.createFile(backendPath);
        // The same "root/" form as the ids of queryChildDocuments, so queryDocument finds it.
        return "root/" + backendPath;
    }

    /**
     * Deleted through the item sheet's delete; the document path is read as in openDocument.
     */
    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        ensureInitialized();
        backend.deleteFile(StringUtils.urlDecode(stripRootPrefix(backend.toDocumentPath(documentId))));
    }

    /**
     * Renamed through the item sheet's rename. An id ends with the name, so the new id is the old
     * one with the new name.
     */
    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        ensureInitialized();
        backend.renameFile(StringUtils.urlDecode(stripRootPrefix(backend.toDocumentPath(documentId))), displayName);
        // Example: "root/Docs/a.txt" renamed to "b.txt" returns "root/Docs/b.txt".
        return documentId.substring(0, documentId.lastIndexOf('/') + 1) + displayName;
    }

    /**
     * Defers all setup to the first query or open through ensureInitialized.
     */
    @Override
    public boolean onCreate() {
        Log.w(TAG, "onCreate: ");
        initialized = false;
        syncStarted = false;
        return true;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
                                             CancellationSignal signal) {
        // Any mode containing 'w' ("w", "rw", "wt") opens read-write; all others open read-only.
        boolean forWrite = mode.indexOf('w') != -1;
        int accessMode = forWrite ? ParcelFileDescriptor.MODE_READ_WRITE : ParcelFileDescriptor.MODE_READ_ONLY;

        DownloadAction.DownloadRequest request = new DownloadAction.DownloadRequest();
        request.options = null;
        ensureInitialized();
        String unparsedId = backend.toDocumentPath(documentId);
        unparsedId = stripRootPrefix(unparsedId);
        // The download and the descriptor both use this decoded path.
        request.path = StringUtils.urlDecode(unparsedId);
        
        DownloadActionImpl impl = new DownloadActionImpl();
        // The Lifecycle component is cast to ConnectivityMonitor; when offline, the download is
        // skipped and the descriptor provider is asked directly.
        ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) container.get(Lifecycle.class);
        if(connectivityMonitor.isConnected()) {
            try {
                impl.execute(request, container);
            } catch (ApiException e) {
                Logger.log(Log.INFO, TAG, "openDocument failed " + e.toString());
                // A failed download returns null instead of a descriptor.
                return null;
            }
        }

        FileDescriptorProvider providerImpl = new PipeFileDescriptorProvider();
        ParcelFileDescriptor parcelFileDescriptor =
                (accessMode == ParcelFileDescriptor.MODE_READ_WRITE)?providerImpl.openForWrite(StringUtils.urlDecode(unparsedId), container)
                        : providerImpl.openForRead(StringUtils.urlDecode(unparsedId), container);

        return parcelFileDescriptor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        // Built before initialization, so even the locked case returns the requested columns.
        MatrixCursor result = new ProviderCursor(this, documentProjectionOrDefault(projection));
        ensureInitialized();

        SyncState syncState = container.<SyncState>get(SyncState.class);
        if(syncState.isLocked()) {
            // Pin is locked, return empty cursor

            // start passcode activity.
            Context context = getContext();

            Intent passcodeIntent = PasscodeActivity.enterPasscodeIntent(context);
            passcodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(passcodeIntent);

            Bundle extra = new Bundle();
            extra.putString(DocumentsContract.EXTRA_ERROR, context.getString(R.string.documentProviderPinCodeError));
            // EXTRA_LOADING tells the picker more results may follow.
            extra.putBoolean(DocumentsContract.EXTRA_LOADING, true);

            result.setExtras(extra);
            // Watches this folder's children URI, so a change notified after unlock can make the
            // picker query again.
            result.setNotificationUri(getContext().getContentResolver(),
                    DocumentsContract.buildChildDocumentsUri("com.pt.melterio.docprovider", parentDocumentId));
            return result;
        }

        ensureSyncStarted();
        // Example: parent "root/Docs" lists "Docs"; a root id such as "Root" lists "*docroot*",
        // the built-in top listing.
        String backendPath = pathAfterRoot(parentDocumentId);
        FolderInfo entries = backend.openFolder(getContext(), backendPath);
        if (entries == null) {
            return result;
        }
        // Kept across listings, so queryDocument also finds the folders the picker went through.
        synchronized (this) {
            // Created once under the provider lock; the synchronized map guards concurrent puts.
            if (itemsCache == null) {
                itemsCache = Collections.synchronizedMap(new HashMap<String, SharedItem>());
            }
        }
        for (SharedItem item : entries.children) {
                String mimeType = mimeTypeFor(item);
                // No separator when the folder path is empty, so such ids do not start with "/".
                String prefix = backendPath.length() == 0 ? "" : "/";

                String docId = backendPath + prefix + item.token;
                // Offline listings are named with offlineLabel and use each item's href as the id;
                // other rows get "root/" + folder path + "/" + token. Example: token "a.txt" in
                // "Docs" gives "root/Docs/a.txt".
                if ((entries.name != null) && (entries.name.contains(backend.offlineLabel))) {
                    docId = item.href;
                } else {
                    docId = "root/" + docId;
                }
                MatrixCursor.RowBuilder row = result.newRow();
                row.add(Document.COLUMN_DOCUMENT_ID, docId);
                row.add(Document.COLUMN_DISPLAY_NAME, item.token);
                row.add(Document.COLUMN_SIZE, item.expiresAt);
                row.add(Document.COLUMN_MIME_TYPE, mimeType);

                Date last = item.lastModified;

                // Null when the item has no modification date.
                row.add(Document.COLUMN_LAST_MODIFIED, last != null ? last.getTime() : null);
                row.add(Document.COLUMN_FLAGS, flagsFor(item));
                row.add(Document.COLUMN_ICON, iconFor(item, getContext()));
                itemsCache.put(docId, item);
        }
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        if (backend == null) {
            backend = new DocumentBackend();
        }
        String filePath = backend.toDocumentPath(documentId);

        MatrixCursor cursor = new MatrixCursor(documentProjectionOrDefault(projection));
        String[] names = cursor.getColumnNames();

        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
        // The decoded path supplies the display name, the extension-based type and a second cache
        // key.
        String docId = StringUtils.urlDecode(filePath);
        rowBuilder.add(Document.COLUMN_DOCUMENT_ID, documentId);
        rowBuilder.add(Document.COLUMN_DISPLAY_NAME, fileNameOf(docId));
        // Set from the file name first; a cached item overwrites it with its own type.
        rowBuilder.add(Document.COLUMN_MIME_TYPE, mimeTypeOfName(docId));

        SharedItem item;

        // The type and flags of an id a listing reported come from its item.
        if (itemsCache != null) {
            // The listing caches items under the id it reported, which is the id asked for here.
            item = itemsCache.containsKey(documentId) ? itemsCache.get(documentId) : itemsCache.get(docId);
            if (item != null) {
                rowBuilder.add(Document.COLUMN_MIME_TYPE, mimeTypeFor(item));
                rowBuilder.add(Document.COLUMN_FLAGS, flagsFor(item));
            }
        }
        else {
            // Before any listing has run, a fixed flag value is reported.
            rowBuilder.add(Document.COLUMN_FLAGS, 78);
            Log.e("MELTERIO", "mItemsCache is null docId:" + docId);
        }
        // The root document (an id without "/") is the top listing, a folder that takes no new
        // documents: the folders under it do.
        if (pathAfterRoot(documentId).equals("*docroot*")) {
            rowBuilder.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            rowBuilder.add(Document.COLUMN_FLAGS, 0);
        }

        return cursor;
    }

    /**
     * Reports one root when credentials exist and none otherwise; sync starts here only when a pin
     * is set and unlocked.
     */
    @Override
    public Cursor queryRoots(String[] projection) {
        Log.w(TAG, "queryRoots: we tried to load root");

        Context context = getContext();

        ensureInitialized();

        SyncState syncState = container.<SyncState>get(SyncState.class);
        if (syncState.hasPinCode() && !syncState.isLocked()) {
            ensureSyncStarted();
        }

        MatrixCursor result = new MatrixCursor(rootProjectionOrDefault(projection));
        if (!backend.hasCredentials()) {
            Log.w(TAG, "queryRoots: not sign in return empty result");
        } else {
            String title;
            // Summary and root document id are the server host, or the root folder name while
            // locked or when no address is set; an id without "/" opens the built-in top listing.
            String sumarry = backend.getServerHost();
            if(sumarry == null) {
                title = context.getResources().getString(R.string.root_folder_name);
            } else {
                title = sumarry;
            }
            MatrixCursor.RowBuilder rowBuilder = result.newRow();
            rowBuilder.add(Root.COLUMN_ROOT_ID, context.getResources().getString(R.string.root_folder_name));
            rowBuilder.add(Root.COLUMN_SUMMARY, title);
            // The root supports creating documents and appearing in recents.
            rowBuilder.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_RECENTS);
            rowBuilder.add(Root.COLUMN_TITLE, context.getResources().getString(R.string.app_name));
            rowBuilder.add(Root.COLUMN_DOCUMENT_ID, title);
            rowBuilder.add(Root.COLUMN_ICON, R.mipmap.ic_launcher);
            Log.w(TAG, "queryRoots: return one root");
        }
        return result;
    }
}
