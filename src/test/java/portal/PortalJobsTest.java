package portal;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.action.download.DownloadAction;
import app.action.rename.RenameAction;
import app.action.transfer.TransferAction;
import app.register.RegisterQuery;
import app.request.RequestHandler;
import app.session.ApiException;
import app.session.FilePaths;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.SharedItem;
import app.session.ConflictInfo;
import app.transfer.TransferOp;
import app.transfer.ValidateOp;
import com.melterio.fileBrowser.BrowserController;
import com.melterio.fileBrowser.delete.DeletePresenter;
import com.melterio.fileBrowser.delete.DeleteView;
import com.melterio.fileBrowser.rename.RenameController;
import com.melterio.fileBrowser.rename.RenameListener;
import com.melterio.fileBrowser.copymove.HrefCallback;
import com.melterio.fileBrowser.copymove.TransferListener;
import com.melterio.fileBrowser.copymove.TransferPresenter;
import com.melterio.fileBrowser.copymove.TransferView;
import app.transport.CertificateVerifier;
import app.upload.FileUploadTask;
import storage.file.FileSystemManager;
import support.TestPortal;

/** The portal jobs of issue 4, through the app's ops (Requester/EpicExecutor -> PortalClient) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
    private TestPortal portal;

    @Before
    public void setUp() throws Exception {
        portal = TestPortal.start();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private FolderInfo list(String path) throws Exception {
        TransferOp.TransferParams params = new TransferOp.TransferParams();
        params.token = path;
        params.forceNew = true;
        params.kind = TransferOp.TransferKind.PERSONAL;
        params.cursor = TransferOp.TransferStep.START;
        TransferOp.TransferResult result = portal.run(params);
        return result.handle;
    }

    private static SharedItem child(FolderInfo folder, String name) {
        for (SharedItem item : folder.children) if (name.equals(item.token)) return item;
        return null;
    }

    private static List<String> names(FolderInfo folder) {
        List<String> names = new ArrayList<>();
        for (SharedItem item : folder.children) names.add(item.token);
        Collections.sort(names);
        return names;
    }

    /** The copy/move screen's view: the picker answers with a folder, the conflict dialog with the user's choice. */
    private static final class PickerView implements TransferView {
        final List<String> shown = new ArrayList<>();
        String pickedFolder;
        boolean replace;

        public void hideProgress() { }
        public void showStarted(TransferAction.TransferMode mode) { }
        public void showError(ApiException.ErrorCode code, String msg) { shown.add("error " + code); }
        public void showMultiResult(TransferAction.TransferMode mode, int count, String path) { shown.add(mode + " " + count + " " + path); }
        public void showSingleResult(TransferAction.TransferMode mode, String name, String path) { shown.add(mode + " " + name + " to " + path); }
        public void showPassphrasePrompt(String href, ValidateOp.ValidateStatus status, BrowserController.PathCallback cb) { shown.add("passphrase " + href); }
        public void openDestinationPicker(TransferAction.TransferMode mode, HrefCallback callback, SharedItem... items) {
            callback.onHrefResolved(pickedFolder);
        }
        public void showConflict(TransferAction.TransferMode mode, TransferListener listener, ConflictInfo info, List<FilePaths> items) {
            shown.add("conflict " + info.getSource().href);
            // the name-conflict dialog: "keep both" (ConfirmClickListener) or "replace" (AlternateClickListener)
            if (replace) listener.requestOverride(mode, info, items);
            else listener.requestRename(mode, info, items);
        }
    }

    @Test
    public void signInListsTheRootAndAFolder() throws Exception {
        portal.signIn("alice", "alice123");
        assertEquals("alice", portal.store().devices.values().iterator().next().user);
        assertEquals(portal.store().devices.values().iterator().next().uid, portal.settings().getDeviceId());

        FolderInfo root = list("");
        assertTrue(names(root).toString(), names(root).containsAll(Arrays.asList("Personal", "SharedWithMe", "Vault")));
        FolderInfo personal = list(child(root, "Personal").href);
        assertEquals(Arrays.asList("docs", "readme.txt"), names(personal));
        SharedItem readme = child(personal, "readme.txt");
        assertEquals("Personal/readme.txt", readme.href);
        assertFalse(readme.isPublic);
        assertTrue(child(personal, "docs").isPublic);
    }

    @Test
    public void uploadThenDownloadTheSameBytes() throws Exception {
        portal.signIn("alice", "alice123");
        byte[] bytes = new byte[70000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + 7);
        FileUploadTask.UploadParams up = new FileUploadTask.UploadParams();
        up.contentType = "Personal/docs/data.bin";
        up.name = "data.bin";
        up.stream = new ByteArrayInputStream(bytes);
        up.size = bytes.length;
        portal.run(up);
        assertArrayEquals(bytes, portal.store().readFile("alice", "Personal/docs/data.bin"));

        // the browser keeps the open folder in FolderState (FolderLoadCallback); the download looks the item up there
        portal.registry().get(FolderState.class).loadFrom(list("Personal/docs"));
        DownloadAction.DownloadRequest down = new DownloadAction.DownloadRequest();
        down.path = "Personal/docs/data.bin";
        DownloadAction.DownloadResult result = portal.run(down);
        assertNotNull(result.modified);
        FileSystemManager files = portal.registry().get(FileSystemManager.class);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = files.getFileSystem(0).openInput("Personal/docs/data.bin")) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
        }
        assertArrayEquals(bytes, got.toByteArray());

        // over the quota the server refuses the upload and the app reports its reason
        portal.store().setQuota("alice", 1000);
        up.stream = new ByteArrayInputStream(bytes);
        up.contentType = "Personal/docs/more.bin";
        try {
            portal.run(up);
            fail("upload over the quota");
        } catch (ApiException e) {
            assertEquals(ApiException.ErrorCode.UPLOAD_ERROR, e.getErrorCode());
            assertEquals("QuotaViolation", e.getErrorMessage());
        }
        assertFalse(portal.store().exists("alice", "Personal/docs/more.bin"));
        // a file deleted on the server meanwhile is not found
        portal.store().delete("alice", "Personal/docs/data.bin");
        assertEquals(ApiException.ErrorCode.FILE_NOT_FOUND, portal.runError(down));
    }

    @Test
    public void createFolderThenRenameIt() throws Exception {
        portal.signIn("alice", "alice123");
        RenameAction.RenameRequest mk = new RenameAction.RenameRequest();
        mk.from = "Personal/docs";
        mk.to = "reports";
        portal.run(mk);
        assertTrue(portal.store().exists("alice", "Personal/docs/reports"));
        // the same name again is refused
        assertEquals(ApiException.ErrorCode.FILE_WITH_THE_SAME_NAME_EXIST, portal.runError(mk));

        // the rename dialog: the item is loaded, the user types the new name; the result toast offers an undo
        List<String> shown = new ArrayList<>();
        RenameListener view = recorder(RenameListener.class, shown, "onRenameResult|onRenameInput|showError");
        RenameController controller = new RenameController(portal.registry(), view, new RequestHandler());
        SharedItem reports = child(list("Personal/docs"), "reports");
        controller.onResourceLoaded(reports);
        controller.onRenameSubmitted(reports.href, reports.token, "", true, "Personal", "reports2024");
        portal.await(() -> shown.size() == 2);
        // the undo renames the renamed item back to its old name
        assertEquals("onRenameResult[Personal/docs/reports2024, reports, true, reports2024]", shown.get(1));
        assertFalse(portal.store().exists("alice", "Personal/docs/reports"));
        assertTrue(portal.store().exists("alice", "Personal/docs/reports2024"));
        assertTrue(names(list("Personal/docs")).contains("reports2024"));
    }

    /** A screen's view interface that records the calls a test looks at (others are ignored). */
    private static <T> T recorder(Class<T> type, List<String> shown, String calls) {
        return type.cast(Proxy.newProxyInstance(PortalJobsTest.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().matches(calls)) shown.add(method.getName() + (args == null ? "[]" : Arrays.asList(args)));
            return null;
        }));
    }

    @Test
    public void deleteThenRestore() throws Exception {
        portal.signIn("alice", "alice123");
        List<String> shown = new ArrayList<>();
        DeletePresenter presenter = new DeletePresenter(portal.registry(),
                recorder(DeleteView.class, shown, "onDeleted|onRestored|onPermissionDenied|onQuotaExceeded|showError"), new RequestHandler());
        SharedItem readme = child(list("Personal"), "readme.txt");
        presenter.delete(readme.href);
        portal.await(() -> shown.size() == 1);
        assertEquals("onDeleted[1, readme.txt]", shown.get(0));
        assertTrue(portal.store().isDeleted("alice", "Personal/readme.txt"));
        assertFalse(names(list("Personal")).contains("readme.txt"));

        presenter.restore(readme);
        portal.await(() -> shown.size() == 2);
        assertEquals("onRestored[1]", shown.get(1));
        assertFalse(portal.store().isDeleted("alice", "Personal/readme.txt"));
        assertEquals("Hello from the test portal\n", new String(portal.store().readFile("alice", "Personal/readme.txt"), "UTF-8"));

        // a cloud folder itself can't be deleted: the task fails and the screen says so
        presenter.delete("Personal");
        portal.await(() -> shown.size() == 3);
        assertEquals("onPermissionDenied[]", shown.get(2));
        assertTrue(portal.store().exists("alice", "Personal/readme.txt"));
    }

    @Test
    public void copyAndMoveWithAConflictRetryFromTheCursor() throws Exception {
        portal.store().putFile("alice", "Personal/docs/readme.txt", "older copy\n");
        portal.signIn("alice", "alice123");
        PickerView view = new PickerView();
        TransferPresenter presenter = new TransferPresenter(portal.registry(), view, new RequestHandler());
        SharedItem readme = child(list("Personal"), "readme.txt");

        // copy onto an existing name: the conflict dialog, "keep both" retries from the task's cursor
        view.pickedFolder = "Personal/docs";
        presenter.requestCopyItem(readme);
        portal.await(() -> view.shown.size() == 2);
        assertEquals(Arrays.asList("conflict Personal/docs/readme.txt", "COPY readme.txt to Personal/docs/readme (1).txt"), view.shown);
        assertEquals(Arrays.asList("notes.txt", "readme (1).txt", "readme.txt"), names(list("Personal/docs")));
        assertEquals("Hello from the test portal\n", new String(portal.store().readFile("alice", "Personal/docs/readme (1).txt"), "UTF-8"));
        assertEquals("older copy\n", new String(portal.store().readFile("alice", "Personal/docs/readme.txt"), "UTF-8"));
        assertTrue(portal.store().exists("alice", "Personal/readme.txt"));

        // move onto the same name, "replace": the source is gone, the target holds its bytes
        view.shown.clear();
        view.replace = true;
        presenter.requestMoveItem(readme);
        portal.await(() -> view.shown.size() == 2);
        assertEquals(Arrays.asList("conflict Personal/docs/readme.txt", "MOVE readme.txt to Personal/docs/readme.txt"), view.shown);
        assertFalse(portal.store().exists("alice", "Personal/readme.txt"));
        assertEquals("Hello from the test portal\n", new String(portal.store().readFile("alice", "Personal/docs/readme.txt"), "UTF-8"));
    }

    @Test
    public void untrustedCertificateAndWrongPasswordRegisterNoDevice() throws Exception {
        RegisterQuery.RegisterRequest request = new RegisterQuery.RegisterRequest();
        request.email = "alice";
        request.password = "alice123";
        // another accepted fingerprint: the pinning refuses the server and reports its fingerprint (for the accept prompt)
        CertificateVerifier verifier = portal.registry().get(CertificateVerifier.class);
        verifier.setExpectedFingerprint("0123456789abcdef0123456789abcdef01234567");
        try {
            portal.run(request);
            fail("an untrusted certificate was accepted");
        } catch (ApiException e) {
            assertEquals(ApiException.ErrorCode.SSL_ERROR, e.getErrorCode());
            assertEquals(portal.server.getSha1Fingerprint(), e.getErrorMessage());
        }
        verifier.setExpectedFingerprint(portal.settings().getAllowedThumbprint());

        request.password = "alice124";
        assertEquals(ApiException.ErrorCode.INVALID_USER_OR_PASSWORD, portal.runError(request));
        assertTrue(portal.store().devices.isEmpty());
        assertNull(portal.settings().getSharedSecret());
    }

    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        portal.signIn("alice", "alice123");
        String before = portal.remote().getSessionId();
        portal.store().expireSessions("alice");
        assertEquals(0, portal.store().sessionCount());
        assertTrue(names(list("Personal")).contains("readme.txt"));
        String after = portal.remote().getSessionId();
        assertNotEquals(before, after);
        assertTrue(portal.store().sessions.containsKey(after));
    }
}
