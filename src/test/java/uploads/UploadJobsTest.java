package uploads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.melterio.MELTERIOMobile.LoginController;
import com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity;
import com.melterio.fileTransfer.FileTransferService;
import com.melterio.upload.externalUpload.ExternalUploadActivity;
import com.melterio.upload.uploadManager.UploadsManagerActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.UploadManager;
import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Upload jobs: a signed-in returning user shares files from another app, watches and steers the uploads. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    /** The other app: serves the files a test wrote as content:// URIs (name, size, bytes), as a document provider does. */
    public static class Files0 extends ContentProvider {
        /**
         * Directory the provider serves files from; static because Robolectric creates the
         * provider itself, so setUp assigns a fresh temp directory before registering it.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers with a single row whatever the projection: the last path segment as display name
         * and File.length() as size, which is 0 when the file does not exist.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            File f = new File(dir, uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{f.getName(), f.length()});
            return c;
        }
        /**
         * No descriptor is ever given out; the bytes reach the app through the input stream
         * suppliers that sharedFile registers on the resolver, and the size comes from query.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            throw new java.io.FileNotFoundException("no descriptors here: the cursor's size stands");
        }
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Started per test in setUp and stopped in tearDown so its pools and server do not outlive the
     * test.
     */
    TestPortal portal;
    Application app;
    FileTransferService service;
    /**
     * alice's home folder as the session stored it; most tests expect uploads under this path.
     */
    String home;

    /**
     * Order matters: the portal must be started and signed in before startSession, and the home
     * folder exists only after the session has run on the main looper.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        portal = TestPortal.start();
        portal.signIn("alice", "alice123");
        // A do-nothing session handler: every method returning boolean answers false and all
        // others return null, so the controller runs without any screen.
        LoginController.SessionHandler ui = (LoginController.SessionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginController.SessionHandler.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        new LoginController(portal.registry()).startSession(ui);
        // The home folder is filled in asynchronously by the session start, so this waits for it
        // instead of reading it at once.
        portal.await(() -> portal.settings().getHomeFolder() != null);
        home = portal.settings().getHomeFolder();
        Files0.dir = Files.createTempDirectory("shared").toFile();
        Robolectric.setupContentProvider(Files0.class, "other.app.files");
        // the host binds and starts the transfer service: hand Robolectric its binder
        service = Robolectric.setupService(FileTransferService.class);
        // Binding to FileTransferService from the app now gets this same instance, so bound calls
        // and start intents delivered by runService reach one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Writes the text under the provider's directory and returns a content URI naming it. The
     * supplier opens the file on every read, so rewriting the file later changes what the app
     * reads.
     */
    Uri sharedFile(String name, String text) throws Exception {
        File f = new File(Files0.dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        Uri uri = Uri.parse("content://other.app.files/" + name);
        // the bytes as the host's resolver streams them (Robolectric can't close a ParcelFileDescriptor's stream on JDK 17)
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new java.io.FileInputStream(f); } catch (java.io.FileNotFoundException e) { throw new RuntimeException(e); }
        });
        return uri;
    }

    /** The host delivers the start intents the app sent to FileTransferService. */
    void runService() {
        // Delivers every queued start intent in order, each with start id 1, until none is left;
        // the app's startService calls do nothing by themselves under Robolectric.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) service.onStartCommand(i, 0, 1);
    }

    /**
     * Like Ui.waitFor, but each turn also delivers service intents, because uploads only start
     * once the service sees them. Fails after 20 s, naming the uploads still active.
     */
    void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; active uploads " + portal.registry().get(UploadManager.class).getActiveUploads());
            runService();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    String onServer(String path) {
        // Null when alice has no such path; otherwise the bytes decoded with the platform's
        // default charset.
        byte[] b = portal.store().exists("alice", path) ? portal.store().readFile("alice", path) : null;
        return b == null ? null : new String(b);
    }

    /**
     * The explicit component makes the intent start ExternalUploadActivity as the host would route
     * the share; idling the looper runs its first posted work.
     */
    ExternalUploadActivity share(Intent intent) throws Exception {
        intent.setComponent(new ComponentName(app, ExternalUploadActivity.class));
        ExternalUploadActivity a = Robolectric.buildActivity(ExternalUploadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The file name field is filled only after the shared URI is resolved, so this waits for it to
     * be non-empty.
     */
    ExternalUploadActivity shareOne(Uri uri) throws Exception {
        ExternalUploadActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri));
        waitFor(() -> ((EditText) a.findViewById(R.id.extUpFileName)).getText().length() > 0);
        return a;
    }

    /**
     * Reads the TextSwitcher's visible child, the one holding the current target folder's name.
     */
    static String label(Activity a) {
        return ((TextView) ((TextSwitcher) a.findViewById(R.id.extUpCurentFolder)).getCurrentView()).getText().toString();
    }

    /**
     * Null while no notification with that id is posted.
     */
    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * String.valueOf turns a missing title into the string "null" rather than throwing.
     */
    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Each call builds a new activity, so a test can compare an already open screen with one
     * opened later.
     */
    UploadsManagerActivity uploadsScreen() {
        return Robolectric.buildActivity(UploadsManagerActivity.class, new Intent(app, UploadsManagerActivity.class)).setup().get();
    }

    /** Names of the rows in a section of the uploads screen (empty when the section is hidden). */
    static ArrayList<String> rows(Activity a, int section, int list, int name) {
        // A section that is not VISIBLE gives an empty list. Otherwise each child of the list
        // supplies the text of its view with the given id, in row order.
        ArrayList<String> r = new ArrayList<>();
        if (a.findViewById(section).getVisibility() != View.VISIBLE) return r;
        ViewGroup g = a.findViewById(section).findViewById(list);
        for (int i = 0; i < g.getChildCount(); i++) r.add(((TextView) g.getChildAt(i).findViewById(name)).getText().toString());
        return r;
    }

    static ArrayList<String> failedRows(Activity a) {
        return rows(a, R.id.uploadsManagerFailedUploads, R.id.uploadsManagerFailedUploadsList, R.id.uploadsManagerFailedUploadsFileName);
    }

    static ArrayList<String> recentRows(Activity a) {
        return rows(a, R.id.uploadsManagerRecentUploads, R.id.uploadsManagerRecentUploadsList, R.id.uploadsManagerRecentUploadsFileName);
    }

    static ArrayList<String> uploadingRows(Activity a) {
        return rows(a, R.id.uploadsManagerUploading, R.id.uploadsManagerUploadingList, R.id.uploadsManagerUploadingFileName);
    }

    /** Names of the uploading rows that wait for a worker ("Queued"). */
    static ArrayList<String> queuedRows(Activity a) {
        // Names and details come from the same children, so index i matches in both lists; a row
        // counts as queued when its detail text ends with the in-queue label.
        ArrayList<String> names = uploadingRows(a), queued = new ArrayList<>();
        ArrayList<String> details = rows(a, R.id.uploadsManagerUploading, R.id.uploadsManagerUploadingList, R.id.uploadsManagerUploadingFileDetails);
        for (int i = 0; i < names.size(); i++) if (details.get(i).endsWith(a.getString(R.string.uploadingSateInQueue))) queued.add(names.get(i));
        return queued;
    }

    /**
     * The manager may return null instead of an empty list, so that case counts as 0.
     */
    int activeUploads() {
        java.util.List<?> active = portal.registry().get(UploadManager.class).getActiveUploads();
        return active == null ? 0 : active.size();
    }

    @Test
    public void shareOneFileNameItAndUpload() throws Exception {
        UploadsManagerActivity s = uploadsScreen();
        assertEquals(View.VISIBLE, s.findViewById(R.id.uploadsManagerNoUploads).getVisibility()); // nothing uploaded yet
        // 70000 bytes, so the copy crosses read buffers; byte i is (i*31+7) cut to 8 bits, e.g.
        // i=0 gives 7 and i=9 gives 286, stored as 30.
        byte[] jpeg = new byte[70000]; // binary, and more than a buffer
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (i * 31 + 7);
        // The file is registered empty and then overwritten. The stream supplier reopens it on
        // each read and query reads its length live, so the app sees 70000 binary bytes.
        Uri uri = sharedFile("photo.jpg", "");
        Files.write(new File(Files0.dir, "photo.jpg").toPath(), jpeg);
        ExternalUploadActivity a = shareOne(uri);
        EditText name = a.findViewById(R.id.extUpFileName);
        assertEquals("photo.jpg", name.getText().toString());
        // The default name has only its base selected ("photo" out of "photo.jpg"), so typing
        // replaces the name but keeps the extension.
        assertEquals("photo", name.getText().subSequence(name.getSelectionStart(), name.getSelectionEnd()).toString());
        assertTrue(a.findViewById(R.id.extUpUpload).isEnabled());
        // A space and a colon in the chosen name; the server must store the file under exactly
        // this name.
        name.setText("holiday 10:30.jpg");
        a.findViewById(R.id.extUpUpload).performClick();
        // Tapping Upload hands the job over and closes the share screen at once, before any bytes
        // are sent.
        assertTrue(a.isFinishing());
        waitFor(() -> onServer(home + "/holiday 10:30.jpg") != null);
        assertArrayEquals(jpeg, portal.store().readFile("alice", home + "/holiday 10:30.jpg"));
        // The tests read the result of uploads from notification id 233, whose title and text
        // change with the outcome.
        waitFor(() -> notification(233) != null);
        assertEquals(app.getString(R.string.notifUploadComplete), title(notification(233)));
        assertEquals("holiday 10:30.jpg was added", text(notification(233)));
        // the open uploads screen lists it under Recent, and so does the screen opened again
        waitFor(() -> recentRows(s).contains("holiday 10:30.jpg"));
        assertEquals(View.GONE, s.findViewById(R.id.uploadsManagerNoUploads).getVisibility());
        UploadsManagerActivity again = uploadsScreen();
        waitFor(() -> recentRows(again).contains("holiday 10:30.jpg"));
    }

    @Test
    public void chooseTargetFolderThenCancel() throws Exception {
        // With no home folder the screen has no target, so Upload starts disabled until a folder
        // is picked.
        portal.settings().setHomeFolder(null); // no upload folder yet: Upload waits for one
        ExternalUploadActivity a = shareOne(sharedFile("a.tar.gz", "x"));
        assertFalse(a.findViewById(R.id.extUpUpload).isEnabled());
        a.findViewById(R.id.extUpSelectFolder).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FolderBrowserActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result gives the folder as an href; the label then shows only its last
        // segment, "docs".
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("folderHref", "Personal/docs"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.extUpUpload).isEnabled());
        assertEquals("docs", label(a));
        a.findViewById(R.id.extUpCancel).performClick();
        assertTrue(a.isFinishing());
        // Cancel must not queue any upload, so no start intent reaches the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A share the app can't take closes the screen with the reason: nothing to upload, or nobody signed in. */
    @Test
    public void shareWithoutAStreamOrSignInIsRefused() throws Exception {
        // A share with text and no stream gives nothing to upload.
        ExternalUploadActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "just text"));
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.canNotHandleContent), support.Ui.toast());
        // Clearing the device id is how the test makes the app treat the user as signed out.
        portal.settings().setDeviceId(null); // signed out: no device registered
        ExternalUploadActivity b = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, sharedFile("a.txt", "a")));
        waitFor(b::isFinishing);
        assertEquals("Please log in first", support.Ui.toast());
    }

    /** A shared file outside the app's reach: the app says why it asks, asks for storage access and uploads once it is given. */
    @Test
    public void sharedFileWaitsForStorageAccess() throws Exception {
        File f = new File(Files0.dir, "scan.pdf");
        Files.write(f.toPath(), "pdf bytes".getBytes("UTF-8"));
        // With a rationale due, the first tap shows the rationale toast before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ExternalUploadActivity refused = shareOne(Uri.fromFile(f));
        refused.findViewById(R.id.extUpUpload).performClick();
        assertEquals(app.getString(R.string.storagePermissionRationale), support.Ui.toast());
        assertFalse(refused.isFinishing());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED: the screen shows the no-permission toast,
        // closes, and starts no upload.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals(app.getString(R.string.storagePermissionNoPermission), support.Ui.toast());
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        ExternalUploadActivity granted = shareOne(Uri.fromFile(f));
        granted.findViewById(R.id.extUpUpload).performClick();
        asked = shadowOf(granted).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED: the upload goes ahead to the home folder and the screen closes.
        granted.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertTrue(granted.isFinishing());
        waitFor(() -> "pdf bytes".equals(onServer(home + "/scan.pdf")));

        // several such files wait for one answer, and the screen stays open until it comes
        shadowOf(app).denyPermissions(asked.requestedPermissions);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String n : new String[]{"p1.pdf", "p2.pdf"}) {
            Files.write(new File(Files0.dir, n).toPath(), n.getBytes("UTF-8"));
            uris.add(Uri.fromFile(new File(Files0.dir, n)));
        }
        ExternalUploadActivity several = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // Several streams open the folder picker instead of the name form.
        waitFor(() -> shadowOf(several).peekNextStartedActivityForResult() != null);
        shadowOf(several).receiveResult(shadowOf(several).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("folderHref", "Personal/docs"));
        runService();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder is chosen and service intents have run, yet the screen stays open while the
        // permission answer is outstanding.
        assertFalse(several.isFinishing());
        asked = shadowOf(several).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        several.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        // Once granted, both files land in the picked folder, not the home folder.
        waitFor(() -> "p1.pdf".equals(onServer("Personal/docs/p1.pdf")) && "p2.pdf".equals(onServer("Personal/docs/p2.pdf")));
        waitFor(several::isFinishing);
    }

    @Test
    public void shareSeveralFiles() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(sharedFile("one.txt", "first"));
        uris.add(sharedFile("two.txt", "second"));
        uris.add(sharedFile("three.txt", "third"));
        // The latch makes the server hold its answers; counting it down releases them, letting the
        // test see all three uploads in flight first.
        java.util.concurrent.CountDownLatch held = portal.store().uploadGate = new java.util.concurrent.CountDownLatch(1);
        ExternalUploadActivity a = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker is told how many items are being placed.
        assertEquals(3, picker.getIntExtra("numberOfItems", 0));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("folderHref", "Personal/docs"));
        // While the batch is handed over, the screen shows its progress bar and hides the form.
        assertEquals(View.VISIBLE, a.findViewById(R.id.extUploadProgressBar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.external_upload_layout).getVisibility());
        waitFor(() -> activeUploads() == 3); // the server answers once all three are on their way
        held.countDown();
        waitFor(() -> onServer("Personal/docs/three.txt") != null && onServer("Personal/docs/two.txt") != null && onServer("Personal/docs/one.txt") != null);
        assertEquals("first", onServer("Personal/docs/one.txt"));
        waitFor(a::isFinishing); // the end-of-batch marker's done broadcast closes the screen
        waitFor(() -> notification(233) != null);
        // One summary text covers the whole batch.
        assertEquals("3 files were added", text(notification(233)));
    }

    @Test
    public void failedUploadRetryAndClearFromScreenAndNotification() throws Exception {
        UploadsManagerActivity s = uploadsScreen();
        assertTrue(failedRows(s).isEmpty());
        // A 3-byte quota: "too big" is 7 bytes, so the server refuses it and the upload lands in
        // Failed.
        portal.store().setQuota("alice", 3); // the server refuses the bytes
        shareOne(sharedFile("big.txt", "too big")).findViewById(R.id.extUpUpload).performClick();
        waitFor(() -> failedRows(s).contains("big.txt"));
        assertEquals(app.getString(R.string.notifUploadFailed), title(notification(233)));
        assertFalse(portal.store().exists("alice", home + "/big.txt"));
        // retry from the row: back in Uploading, then uploaded
        portal.store().setQuota("alice", 1L << 30);
        ((ViewGroup) s.findViewById(R.id.uploadsManagerFailedUploadsList)).getChildAt(0).findViewById(R.id.uploadsManagerFailedUploadsRetry).performClick();
        waitFor(() -> "too big".equals(onServer(home + "/big.txt")));
        waitFor(() -> recentRows(s).contains("big.txt") && failedRows(s).isEmpty());
        // fails again; Retry on the notification resumes it
        portal.store().delete("alice", home + "/big.txt");
        portal.store().setQuota("alice", 3);
        shareOne(sharedFile("big2.txt", "too big 2")).findViewById(R.id.extUpUpload).performClick();
        waitFor(() -> failedRows(s).contains("big2.txt"));
        portal.store().setQuota("alice", 1L << 30);
        // The first action on the failed-upload notification is Retry, sent as the user's tap
        // would be.
        notification(233).actions[0].actionIntent.send();
        waitFor(() -> "too big 2".equals(onServer(home + "/big2.txt")));
        // a third failure, cleared with "clear all"
        portal.store().setQuota("alice", 3);
        shareOne(sharedFile("big3.txt", "too big 3")).findViewById(R.id.extUpUpload).performClick();
        waitFor(() -> failedRows(s).contains("big3.txt"));
        s.findViewById(R.id.uploadsManagerFailedUploadsClearAll).performClick();
        waitFor(() -> failedRows(s).isEmpty());
        // After clear all, the manager keeps no failed list at all: null rather than empty.
        assertNull(portal.registry().get(UploadManager.class).getFailedUploads());
    }

    /** Five uploads are sent at once; Cancel on the progress notification, and Cancel on the row of an upload, drop the ones
     *  still waiting for a worker at once. The host's HTTP layer (the JDK's, not Android's) can't abort a request in flight on
     *  an interrupt, so the server holds its answers to the five until the end. */
    @Test
    public void cancelUploadFromItsRowAndAllFromTheNotification() throws Exception {
        // Storage volume at index 3, where the upload queue keeps its .uploading copies.
        storage.file.BaseFileSystem queueFiles = portal.registry().get(storage.file.FileSystemManager.class).getFileSystem(3);
        // Held for the whole test: the server answers none of these uploads until the end.
        portal.store().uploadGate = new java.util.concurrent.CountDownLatch(1);
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            // Six files in one share, plus "late.txt" below, make seven uploads.
            for (int i = 1; i <= 6; i++) uris.add(sharedFile("f" + i + ".txt", "file " + i));
            ExternalUploadActivity a = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
            waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
            Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("folderHref", home));
            shadowOf(Looper.getMainLooper()).idle(); // the service is in the foreground before the uploads start
            // Both the six active uploads and the progress notification with its actions must be
            // there before the test goes on.
            waitFor(() -> activeUploads() == 6 && notification(232) != null && notification(232).actions != null);
            // another upload starts: the progress notification keeps its Cancel
            shareOne(sharedFile("late.txt", "late")).findViewById(R.id.extUpUpload).performClick();
            waitFor(() -> activeUploads() == 7);
            assertNotNull(notification(232).actions);
            UploadsManagerActivity s = uploadsScreen();
            // Of seven uploads, two are queued waiting for a worker; the other five are running
            // and held by the server.
            waitFor(() -> uploadingRows(s).size() == 7 && queuedRows(s).size() == 2);
            ArrayList<String> waiting = queuedRows(s);
            notification(232).actions[0].actionIntent.send();
            // Cancel from the notification drops the two queued ones at once, leaving the five
            // held ones uploading.
            waitFor(() -> uploadingRows(s).size() == 5 && queuedRows(s).isEmpty());
            assertEquals(app.getString(R.string.notifUploadCanceled), title(notification(233)));
            // The latest toast names one of the dropped uploads; which one came last is not fixed,
            // so any match is enough.
            assertTrue(support.Ui.toast(), waiting.stream().map(n -> String.format(app.getString(R.string.toastUploadCanceled), n)).anyMatch(support.Ui.toast()::equals));
            // one more, cancelled from its row
            shareOne(sharedFile("later.txt", "later")).findViewById(R.id.extUpUpload).performClick();
            // Five held uploads plus the new one make six.
            waitFor(() -> activeUploads() == 6);
            UploadsManagerActivity s2 = uploadsScreen();
            waitFor(() -> queuedRows(s2).contains("later.txt"));
            ViewGroup rows = s2.findViewById(R.id.uploadsManagerUploadingList);
            // Cancel is pressed on the row whose position matches "later.txt" among the uploading
            // rows.
            rows.getChildAt(uploadingRows(s2).indexOf("later.txt")).findViewById(R.id.uploadsManagerUploadingCancel).performClick();
            waitFor(() -> !uploadingRows(s2).contains("later.txt"));
            assertEquals(String.format(app.getString(R.string.toastUploadCanceled), "later.txt"), support.Ui.toast());
            // Cancelling also removes the queue's .uploading copy of that file.
            assertFalse(queueFiles.exists(home + "/later.txt.uploading"));
            // Released only now, so the five held uploads finish after all the cancelling has been
            // checked.
            portal.store().uploadGate.countDown();
            waitFor(() -> activeUploads() == 0);
            assertTrue(uploadingRows(s2).isEmpty());
            assertTrue(failedRows(s2).isEmpty());
            assertNull(notification(232)); // no progress notification left
            // With nothing left to upload, the service has left the foreground.
            assertTrue(shadowOf(service).isForegroundStopped());
            waiting.add("later.txt");
            // Neither the two queued uploads nor "later.txt" ever reached the server.
            for (String name : waiting) assertNull(name, onServer(home + "/" + name));
        } finally {
            // Releases the gate even when an assertion fails, so the server's held requests do not
            // block portal.stop.
            portal.store().uploadGate.countDown();
        }
    }

    /** The connection goes while a file is uploading: the upload fails, then goes again by itself once the device is online. */
    @Test
    public void uploadRetriesByItselfWhenBackOnline() throws Exception {
        UploadsManagerActivity s = uploadsScreen();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network net = cm.getAllNetworks()[0];
        android.net.NetworkInfo info = cm.getNetworkInfo(net);
        // The first attempt is held by the server so the network can be cut while it is still
        // uploading.
        java.util.concurrent.CountDownLatch held = portal.store().uploadGate = new java.util.concurrent.CountDownLatch(1);
        shareOne(sharedFile("trip.txt", "trip")).findViewById(R.id.extUpUpload).performClick();
        waitFor(() -> uploadingRows(s).contains("trip.txt"));
        // Removing all networks and broadcasting the connectivity change is how the app learns it
        // went offline.
        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> failedRows(s).contains("trip.txt"));
        // A null gate lets the retry through unheld; releasing the old latch ends the first
        // attempt's waiting request.
        portal.store().uploadGate = null; // the first attempt's connection is gone with the network
        held.countDown();
        // The test expects the network coming back to make the app retry without any tap.
        shadowOf(cm).addNetwork(net, info);
        waitFor(() -> "trip".equals(onServer(home + "/trip.txt")));
        waitFor(() -> recentRows(s).contains("trip.txt") && failedRows(s).isEmpty());
    }

    @Test
    public void restoreUploadsAfterRestart() throws Exception {
        // a share copied to the queue's .uploading file before the process ended
        storage.file.BaseFileSystem queueFiles = portal.registry().get(storage.file.FileSystemManager.class).getFileSystem(3);
        // Prepares a queue file left by an earlier run: the .uploading suffix marks it as a
        // pending upload.
        queueFiles.getOrCreateFile("Personal/left.txt.uploading");
        try (java.io.OutputStream out = queueFiles.openOutput("Personal/left.txt.uploading")) {
            out.write("left over".getBytes("UTF-8"));
        }
        // Restoring picks the file up from the queue; the test expects it to land under the home
        // folder with the suffix dropped.
        portal.registry().get(UploadManager.class).restorePendingUploads(); // what AppInitializer.initComponents runs at start
        waitFor(() -> onServer(home + "/left.txt") != null);
        assertEquals("left over", onServer(home + "/left.txt"));
    }
}
