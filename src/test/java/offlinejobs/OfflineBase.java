/*
 * Shared Robolectric setup and helpers for the offline tests. setUp starts the test portal and
 * signs in, then runs LoginController.startSession with a proxy handler. It waits for the
 * session's folders, registers free disk space and binds FileTransferService through the shadow
 * application; tearDown stops the portal. waitFor and settle advance the main looper and sleep for
 * real time between rounds, so work done on other threads gets time to finish. The UI helpers keep
 * the current screen in the activity field: makeReadmeOffline and openOfflineScreen replace it,
 * and rows, row and sheet read from it.
 */
package offlinejobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melterio.MELTERIOMobile.LoginController;
import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.fileTransfer.FileTransferService;
import com.melterio.offline.AvailableOfflineActivity;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Start of every job test of offline files, the providers and the transfer service: a signed-in returning user against the replacement portal, and the host parts. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfflineBase {
    /**
     * Started fresh for each test and stopped after it; its registry holds the app components the
     * tests query.
     */
    TestPortal portal;
    /**
     * The screen the test currently acts on; each helper that opens a screen replaces it.
     */
    Activity activity;
    FileTransferService service;

    @Before
    public void setUp() throws Exception {
        // Sends Robolectric's log output to standard output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        portal = TestPortal.start();
        portal.signIn("alice", "alice123");
        // The proxy answers every SessionHandler call: methods returning primitive boolean get
        // false, all others get null.
        LoginController.SessionHandler ui = (LoginController.SessionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginController.SessionHandler.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        new LoginController(portal.registry()).startSession(ui);
        // The test polls until the home folder is set and the shared folder is non-empty, since
        // the session information arrives after startSession returns.
        waitFor("session info", () -> portal.settings().getHomeFolder() != null && !portal.settings().getSharedFolder().isEmpty());
        settle(); // the welcome step's last settings writes
        // a device reports its free space (Robolectric's StatFs says 0 bytes unless told)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 900000, 900000);
        // the host binds the transfer service: hand Robolectric the service's binder for bindService
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the service and runs its onCreate.
        service = Robolectric.setupService(FileTransferService.class);
        // Binds this component name to the binder from onBind(null), so the app's bindService
        // connects to this same service instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Polls cond for up to 20 s of wall-clock time. Each round runs main-looper tasks due in the
     * next 20 ms of looper time, then sleeps 5 ms so other threads can progress. On timeout the
     * AssertionError ends with the item states from dump().
     */
    static void waitFor(String what, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + dump());
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Waits without a condition: 20 rounds of 50 ms looper time and 10 ms sleep give 1 s of looper
     * time and at least 200 ms of real time.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Reads the items through the application's container, so it works from static code; each item
     * adds " href=STATE".
     */
    static String dump() {
        OfflineItemsManager m = ((com.melterio.core.application.MelterioApplication) RuntimeEnvironment.getApplication()).getContainer().get(OfflineItemsManager.class);
        StringBuilder b = new StringBuilder();
        for (OfflineItemsManager.OfflineItem i : m.getItems()) b.append(" ").append(i.sharedItem.href).append("=").append(i.state);
        return b.toString();
    }

    OfflineItemsManager offline() {
        return portal.registry().get(OfflineItemsManager.class);
    }

    /**
     * Measuring and laying out at a fixed 1080 × 4000 px binds rows without a window. Only
     * children laid out within that height are read, and children without a name view are skipped.
     */
    List<String> rows(int listId) {
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null) names.add(t.getText().toString());
        }
        return names;
    }

    /**
     * Calls rows() first so the list is laid out, then returns the first child whose name matches
     * exactly; otherwise it fails and lists the names it found.
     */
    View row(int listId, String name) {
        RecyclerView rv = activity.findViewById(listId);
        rows(listId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null && t.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows(listId));
    }

    /**
     * Finds the item sheet by tag in the support fragment manager; the result is null while no
     * sheet is shown.
     */
    DialogFragment sheet() {
        return (DialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("com.melterio.views.LayoutDialog");
    }

    /** Browser in Personal; readme.txt made available offline through its sheet's switch. */
    void makeReadmeOffline() throws Exception {
        // Opens the browser and waits until the root lists Personal. It then opens Personal and
        // taps readme.txt's info button to show its sheet.
        activity = Robolectric.buildActivity(FileBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)).setup().get();
        int list = R.id.fileBrowserTableRecyclerView;
        waitFor("root", () -> rows(list).contains("Personal"));
        row(list, "Personal").performClick();
        waitFor("Personal", () -> rows(list).contains("readme.txt"));
        row(list, "readme.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        settle();
        android.widget.Switch sw = sheet().getDialog().findViewById(R.id.offline_switch);
        // The switch must start off, so the click below turns offline on rather than off.
        assertFalse(sw.isChecked());
        sw.performClick();
        sheet().getDialog().cancel();
        // Exactly one item in UPDATED state means the download has finished.
        waitFor("downloaded", () -> offline().getItems().size() == 1 && offline().getItems().get(0).state == OfflineItemState.UPDATED);
    }

    /** An edit on the server after the offline copy was made: the server's times have whole seconds, and an edit in
     *  the copy's own second looks unchanged to the app. */
    void editOnServer(String path, String text) throws Exception {
        Thread.sleep(1000);
        portal.store().putFile("alice", path, text);
    }

    /** The local copy as the app reads it back (file system 0 decrypts), and the raw bytes on disk. */
    String localCopy(String path) throws Exception {
        // Reads the file through file system 0 from the registry's FileSystemManager and decodes
        // the whole stream as UTF-8.
        storage.file.BaseFileSystem fs = portal.registry().get(storage.file.FileSystemManager.class).getFileSystem(0);
        try (java.io.InputStream in = fs.openInput(path)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    AvailableOfflineActivity openOfflineScreen() throws Exception {
        // The bottom-bar offline entry records an Intent, and the offline screen is built from it.
        activity.findViewById(R.id.fileBrowserNavigationOffline).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(AvailableOfflineActivity.class, next).setup().get();
        settle();
        return (AvailableOfflineActivity) activity;
    }

    /** A text viewer installed on the device (Robolectric's package manager has none). */
    static void installViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The filter matches ACTION_VIEW with the DEFAULT category and type text/plain, so a view
        // intent for a text file resolves to this activity.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, f);
    }

}
