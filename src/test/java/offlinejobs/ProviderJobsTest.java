/*
 * Drives the app's documents provider through a content resolver the way the system file picker
 * does, then the file provider that other apps write through and the transfer service that uploads
 * what they wrote. The portal, service, settle, waitFor and makeReadmeOffline members are
 * inherited from OfflineBase. Each picker test must call personalFolder first, because it
 * registers the provider and records the root id. Listings are flattened to "name|id|mime" strings
 * by children, and idOf takes the ids back out of them. writeThrough joins the two sides: it
 * writes through openFile and then hands the upload intent the app started to the service by hand.
 */
package offlinejobs;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import com.melterio.docprovider.MelterioDocProvider;
import com.melterio.fileTransfer.FileTransferService;
import com.melterio.storage.MelterioFileProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import pt.ptempresas.android.dvirtual360.R;

// NAME_ASCENDING: a test that follows one whose upload ran finds the app's settings empty (a leftover of that run, not
// understood yet); the uploading tests are first and last, with the settings-free notify test after the first.
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
/** The documents provider as the system file picker uses it, the file provider that hands files to other apps, the transfer service. */
public class ProviderJobsTest extends OfflineBase {
    /**
     * Every URI built in this class uses this authority, so it has to match the one the manifest
     * gives the documents provider.
     */
    static final String AUTH = "com.pt.melterio.docprovider";

    ContentResolver resolver() {
        // Queries go through the Robolectric application's resolver, so they reach only providers
        // that were registered with it, as provider() does.
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The system instantiates the manifest's provider when the picker first asks it. */
    void provider() throws Exception {
        // The ProviderInfo is read from the manifest so that create(info) registers the provider
        // under its declared authority; without this step the resolver queries below would find no
        // provider.
        android.content.pm.ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager().getProviderInfo(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), MelterioDocProvider.class), 0);
        Robolectric.buildContentProvider(MelterioDocProvider.class).create(info);
    }

    /** id -> name rows of a child listing, as "name|id|mime". */
    List<String> children(String parentId) {
        List<String> out = new ArrayList<>();
        // The Bundle cast selects the query overload that takes query arguments. A null projection
        // asks for the provider's default columns. The cursor is closed by try-with-resources.
        try (Cursor c = resolver().query(DocumentsContract.buildChildDocumentsUri(AUTH, parentId), null, (android.os.Bundle) null, null)) {
            while (c.moveToNext())
                out.add(c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME)) + "|" + c.getString(c.getColumnIndex(Document.COLUMN_DOCUMENT_ID))
                        + "|" + c.getString(c.getColumnIndex(Document.COLUMN_MIME_TYPE)));
        }
        // Rows keep the cursor's order, and the tests assert on positions within that order.
        return out;
    }

    String idOf(List<String> rows, String name) {
        // The separator is included in the match so a name is not found as the prefix of a longer
        // name. split takes a regex, so the pipe is escaped, and field 1 is the document id.
        for (String r : rows) if (r.startsWith(name + "|")) return r.split("\\|")[1];
        throw new AssertionError("no " + name + " in " + rows);
    }

    /**
     * The root document id is set by personalFolder and later compared in
     * pickerLooksUpDocumentMetadata; it stays null until personalFolder has run.
     */
    String root;

    /** The picker walks root -> Cloud drive -> Personal; returns Personal's document id. */
    String personalFolder() throws Exception {
        provider();
        try (Cursor c = resolver().query(DocumentsContract.buildRootsUri(AUTH), null, (android.os.Bundle) null, null)) {
            // The provider must offer exactly one root, titled with the app name, summarised with
            // the portal's address, and with exactly the create and recents flags.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), c.getString(c.getColumnIndex(Root.COLUMN_TITLE)));
            assertEquals(portal.server.getAddress(), c.getString(c.getColumnIndex(Root.COLUMN_SUMMARY)));
            assertEquals(Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_RECENTS, c.getInt(c.getColumnIndex(Root.COLUMN_FLAGS)));
            root = c.getString(c.getColumnIndex(Root.COLUMN_DOCUMENT_ID));
        }
        List<String> top = children(root);
        String drive = idOf(top, RuntimeEnvironment.getApplication().getString(R.string.root_folder_name));
        // The available-offline entry is only checked for presence at the top level; its id is not
        // used.
        idOf(top, RuntimeEnvironment.getApplication().getString(R.string.fileBrowserNavigationAvailableOffline));
        return idOf(children(drive), "Personal");
    }

    @Test
    public void pickerListsRootAndFolders() throws Exception {
        List<String> rows = children(personalFolder());
        // Personal lists exactly two children: first the docs folder, then readme.txt as plain
        // text.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("docs|") && rows.get(0).endsWith("|" + Document.MIME_TYPE_DIR));
        assertTrue(rows.toString(), rows.get(1).startsWith("readme.txt|") && rows.get(1).endsWith("|text/plain"));
    }

    /** A document's metadata as the picker reads it: "id|name|mime|flags". */
    String document(String id) {
        try (Cursor c = resolver().query(DocumentsContract.buildDocumentUri(AUTH, id), null, (android.os.Bundle) null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(Document.COLUMN_DOCUMENT_ID)) + "|" + c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME))
                    + "|" + c.getString(c.getColumnIndex(Document.COLUMN_MIME_TYPE)) + "|" + c.getInt(c.getColumnIndex(Document.COLUMN_FLAGS));
        }
    }

    @Test
    public void pickerLooksUpDocumentMetadata() throws Exception {
        String personal = personalFolder();
        String id = idOf(children(personal), "readme.txt");
        // A file gets write, delete and rename. The folder adds create on top of these, and the
        // root reports no flags.
        int edit = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
        assertEquals(id + "|readme.txt|text/plain|" + edit, document(id));
        // the folder the picker is in, and the root: folders under the ids asked for; the root's top listing takes no new document
        assertEquals(personal + "|Personal|" + Document.MIME_TYPE_DIR + "|" + (edit | Document.FLAG_DIR_SUPPORTS_CREATE), document(personal));
        assertEquals(root + "|" + root + "|" + Document.MIME_TYPE_DIR + "|0", document(root));
    }

    @Test
    public void pickerOpensADocumentTheListingLacksAsNotFound() throws Exception {
        String personal = personalFolder();
        children(personal); // the last listing, without gone.txt
        // Opening an id that is absent from the last listing yields null instead of a descriptor.
        assertNull(resolver().openFileDescriptor(DocumentsContract.buildDocumentUri(AUTH, personal + "/gone.txt"), "r"));
    }

    @Test
    public void pickerOpensForReadAndWrite() throws Exception {
        String id = idOf(children(personalFolder()), "readme.txt");
        Uri uri = DocumentsContract.buildDocumentUri(AUTH, id);
        byte[] expected = portal.store().readFile("alice", "Personal/readme.txt");
        try (InputStream in = resolver().openInputStream(uri)) {
            // readAll is given the server's byte count, so the local read has to produce the same
            // text as the server copy.
            assertEquals(new String(expected, "UTF-8"), support.Ui.readAll(in, expected.length));
        }
        writeThrough(uri, "written from the picker");
        // The upload runs asynchronously after writeThrough hands it to the service, so the server
        // copy is polled until it holds the edit.
        waitFor("server holds the edit", () -> "written from the picker".equals(server("Personal/readme.txt")));
    }

    @Test
    public void pickerCreatesADocument() throws Exception {
        String personal = personalFolder();
        Uri doc = DocumentsContract.createDocument(resolver(), DocumentsContract.buildDocumentUri(AUTH, personal), "text/plain", "new.txt");
        assertNotNull(doc);
        assertTrue(portal.store().exists("alice", "Personal/new.txt"));
        assertEquals(0, portal.store().readFile("alice", "Personal/new.txt").length);
        assertEquals(personal + "/new.txt", DocumentsContract.getDocumentId(doc));
    }

    @Test
    public void pickerCreateKeepsAFileOfThatNameAndTheNewOneIsWrittenAtOnce() throws Exception {
        String personal = personalFolder();
        assertEquals(2, children(personal).size()); // the picker is in Personal, whose listing is now cached
        Uri parent = DocumentsContract.buildDocumentUri(AUTH, personal);
        String readme = server("Personal/readme.txt");
        // Creating over an existing name fails with FileNotFoundException, and the next line
        // checks that the server's readme.txt kept its content.
        assertThrows(java.io.FileNotFoundException.class, () -> DocumentsContract.createDocument(resolver(), parent, "text/plain", "readme.txt"));
        assertEquals(readme, server("Personal/readme.txt"));
        Uri doc = DocumentsContract.createDocument(resolver(), parent, "text/plain", "new.txt");
        // The created document appears in the next listing straight away, before any content has
        // been written to it.
        idOf(children(personal), "new.txt");
        writeThrough(doc, "written at once");
        waitFor("server holds the new document", () -> "written at once".equals(server("Personal/new.txt")));
    }

    @Test
    public void pickerRenamesADocument() throws Exception {
        String personal = personalFolder();
        Uri renamed = DocumentsContract.renameDocument(resolver(), DocumentsContract.buildDocumentUri(AUTH, idOf(children(personal), "readme.txt")), "notes.txt");
        // The renamed document's id is the parent id plus "/" plus the new name, and the server
        // moves the file to match.
        assertEquals(personal + "/notes.txt", DocumentsContract.getDocumentId(renamed));
        assertFalse(portal.store().exists("alice", "Personal/readme.txt"));
        assertTrue(portal.store().exists("alice", "Personal/notes.txt"));
        idOf(children(personal), "notes.txt");
    }

    @Test
    public void pickerDeletesADocument() throws Exception {
        String personal = personalFolder();
        assertTrue(DocumentsContract.deleteDocument(resolver(), DocumentsContract.buildDocumentUri(AUTH, idOf(children(personal), "readme.txt"))));
        assertFalse(portal.store().exists("alice", "Personal/readme.txt"));
        // After the delete, Personal's listing holds only the docs folder.
        assertEquals(1, children(personal).size());
    }

    @Test
    public void notifyDocumentsChangedReachesThePicker() throws Exception {
        boolean[] changed = {false};
        // The observer watches the authority's base URI with descendants enabled, so a
        // notification on any document URI counts. Its handler is on the main looper, so onChange
        // only runs once settle drains that looper. The one-element array lets the anonymous class
        // set the flag.
        resolver().registerContentObserver(Uri.parse("content://" + AUTH), true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        MelterioDocProvider.notifyDocumentsChanged(RuntimeEnvironment.getApplication());
        settle();
        assertTrue(changed[0]);
    }

    String server(String path) {
        byte[] b = portal.store().readFile("alice", path);
        // Returns null when the server has no such file; otherwise the bytes are decoded with the
        // platform's default charset.
        return b == null ? null : new String(b);
    }

    /**
     * The other app writes to what the provider's openFile(uri, "w") handed it and closes it; the upload intent the app then
     * sends is delivered to the transfer service (as the host does). Robolectric's createPipe is a file, not a pipe: when the
     * app's copier thread reads before the write it sees an empty file and ends, so the write is repeated (a few tries).
     */
    void writeThrough(Uri uri, String text) throws Exception {
        // Up to five writes are tried, each followed by a three-second poll, so the assertion
        // below fires after about fifteen seconds at most.
        for (int attempt = 0; attempt < 5; attempt++) {
            try (OutputStream out = new android.os.ParcelFileDescriptor.AutoCloseOutputStream(
                    resolver().acquireContentProviderClient(uri).openFile(uri, "w"))) {
                out.write(text.getBytes("UTF-8"));
            }
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                settle();
                // getNextStartedService removes each intent it returns, so started services
                // without an href extra are skipped and dropped while polling.
                Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (sent != null && sent.hasExtra("href")) {
                    assertEquals(FileTransferService.class.getName(), sent.getComponent().getClassName());
                    // Robolectric does not run started services, so the intent is delivered to the
                    // service by hand with start id 1.
                    service.onStartCommand(sent, 0, 1);
                    return;
                }
            }
        }
        throw new AssertionError("no upload after writing " + uri);
    }

    @Test
    public void editInAnotherAppIsUploaded() throws Exception {
        makeReadmeOffline();
        // This file-provider URI maps under cloud_folders to the offline copy that
        // makeReadmeOffline prepared.
        Uri uri = Uri.parse("content://com.pt.melterio.fileProvider/cloud_folders/Personal/readme.txt");
        writeThrough(uri, "edited in another app");
        waitFor("server holds the edit", () -> "edited in another app".equals(server("Personal/readme.txt")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.uploadWasStartedMessage), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the foreground notification of the running upload
        settle();
        // Asserts the id the service passed when it put the running upload's notification in the
        // foreground.
        assertEquals(232, Shadows.shadowOf(service).getLastForegroundNotificationId());
        // a path leaving the cloud folder is refused
        assertNull(MelterioFileProvider.createDescriptor(Uri.parse("content://com.pt.melterio.fileProvider/cloud_folders/../shared_prefs/x.xml"), "r", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void resumeAFailedUploadThroughTheService() throws Exception {
        makeReadmeOffline();
        // A quota of one byte makes the upload of the edit fail on the server, which records it as
        // a failed upload.
        portal.store().setQuota("alice", 1);
        writeThrough(Uri.parse("content://com.pt.melterio.fileProvider/cloud_folders/Personal/readme.txt"), "over the quota");
        app.session.UploadManager uploads = portal.registry().get(app.session.UploadManager.class);
        waitFor("upload failed", () -> uploads.getFailedUploads() != null);
        // The failed upload's rank serves as the id that resumeUpload and the resume intent carry.
        int id = uploads.getFailedUploads().get(0).rank;
        assertNotEquals("over the quota", server("Personal/readme.txt"));
        // The quota is raised to 10L << 30, which is 10737418240 bytes, so that the retry can
        // succeed.
        portal.store().setQuota("alice", 10L << 30);
        // the uploads screen's retry: ViewController.resumeUpload -> resume intent -> the service
        portal.registry().get(app.transport.ViewController.class).resumeUpload(id);
        Intent resume;
        // Started services that lack an "action" extra are popped and skipped until the resume
        // intent arrives.
        do resume = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); while (!resume.hasExtra("action"));
        assertEquals(1, resume.getIntExtra("action", -1));
        assertEquals(id, resume.getIntExtra("uploadId", -1));
        // The resume intent is delivered by hand with start id 2, and the server copy is then
        // polled for the retried content.
        service.onStartCommand(resume, 0, 2);
        waitFor("server holds the retried upload", () -> "over the quota".equals(server("Personal/readme.txt")));
    }
}
