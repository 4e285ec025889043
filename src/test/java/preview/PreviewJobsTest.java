/*
 * End-to-end tests for file preview and previous versions, run under Robolectric against a test
 * portal that is seeded afresh for each test. setUp seeds the files and a share, signs in, runs
 * the session start that the login screen runs, and waits for the home folder. A test then opens
 * the file browser with browse and taps rows by name. Robolectric records the activity a tap
 * starts but does not launch it, so nextStarted fetches that intent and the test builds the
 * activity from it itself. waitFor advances the main looper in small steps while background work
 * finishes. Two shadow classes replace the platform PDF renderer and its page.
 */
package preview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowStatFs;

import com.melterio.MELTERIOMobile.LoginController;
import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.preview.PreviewActivity;
import com.melterio.previousVersions.PreviousVersionsActivity;
import com.melterio.views.dialogs.ConflictDialogFragment;

import app.session.FolderState;
import pt.ptempresas.android.dvirtual360.R;
import portal.PortalServer;
import support.TestPortal;

/** Jobs of preview and previous versions, as a signed-in returning user against the replacement portal. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {
    /**
     * Recreated in setUp and stopped in tearDown, so no test sees another test's server state.
     */
    private TestPortal portal;
    /**
     * Set by browse and read by row(String); it is null until browse has run in the test.
     */
    private AppCompatActivity browser;

    /**
     * Encodes a solid red image of the given size as PNG. The pictures use different sizes, 40x30
     * and 20x20, so a test can tell which one was decoded.
     */
    static byte[] png(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 0xffff0000 is fully opaque red in ARGB.
        b.eraseColor(0xffff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        // a device reports its free space (Robolectric's StatFs says 0 bytes unless told)
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // Adds to the base seed a pictures folder: two PNGs, a text file, a zero-filled big.png of
        // 21 * 1024 * 1024 = 22020096 bytes, and a minimal PDF. It also adds a second user's
        // folder, shared with the signed-in user as PreviewOnly.
        portal = TestPortal.start(s -> {
            PortalServer.seed(s);
            s.putFile("alice", "Personal/pics/a.png", png(40, 30));
            s.putFile("alice", "Personal/pics/b.png", png(20, 20));
            s.putFile("alice", "Personal/pics/c.txt", "text");
            s.putFile("alice", "Personal/pics/big.png", new byte[21 * 1024 * 1024]);
            s.putFile("alice", "Personal/pics/doc.pdf", "%PDF-1.4\n%%EOF\n");
            s.putFile("bob", "Personal/view/deck.docx", "deck");
            s.putFile("bob", "Personal/view/deck.xyz", "xyz");
            s.share("bob", "Personal/view", "alice", "PreviewOnly");
        });
        portal.signIn("alice", "alice123");
        // what the login screen does for a returning user before it opens the browser
        LoginController.SessionHandler ui = (LoginController.SessionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginController.SessionHandler.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        new LoginController(portal.registry()).startSession(ui);
        // The home folder is only set once the session information has arrived, so browsing before
        // that point would find no rows.
        waitFor("session info", () -> portal.settings().getHomeFolder() != null);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    static void waitFor(String what, BooleanSupplier cond) throws Exception {
        // Each turn advances the main looper by 20 ms of virtual time and sleeps 5 ms of real time
        // so background threads can progress; after 20 real seconds the wait fails with the given
        // description.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private View row(String name) {
        return row(browser, name);
    }

    private static View row(Activity browser, String name) {
        RecyclerView rv = browser.findViewById(R.id.fileBrowserTableRecyclerView);
        // Measuring and laying out at 1080x4000 makes the recycler bind its rows. Only rows that
        // were laid out are searched, so a row beyond that height returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null && t.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        return null;
    }

    /** Starts the browser as the app does after sign-in and taps the rows named, one folder level after another. */
    private void browse(String... names) throws Exception {
        // setup() takes the activity through create, start and resume, as a launch does.
        browser = Robolectric.buildActivity(FileBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)).setup().get();
        for (String n : names) {
            // Each tap loads the next folder asynchronously, so every level waits for its row to
            // appear before tapping it.
            waitFor("row " + n, () -> row(n) != null);
            row(n).performClick();
        }
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = {null};
        // The assignment inside the lambda keeps the intent that ended the wait.
        // getNextStartedActivity removes what it returns, so each started intent is seen only
        // once.
        waitFor("started activity", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private PreviewActivity openPreview(String folder, String file) throws Exception {
        browse("Personal", folder, file);
        Intent intent = nextStarted();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static <T> T fragment(AppCompatActivity a, Class<T> type) {
        // Returns the first support fragment of the type, or null when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private FolderState folderState() {
        return (FolderState) portal.registry().get(FolderState.class);
    }

    /** A finger's single tap on the middle of the view, delivered through the window; then the double-tap wait and the bars' slide pass. */
    private static void tapMiddle(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch point is the view's centre in window coordinates, because dispatchTouchEvent
        // is delivered from the window's top-left.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, which makes a tap rather than a long press.
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling 1000 ms lets the double-tap timeout expire, so the single tap is confirmed, and
        // lets the bars' slide finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static boolean barsHidden(Activity a) {
        View toolbar = a.findViewById(R.id.previewToolbar);
        // Hidden means the toolbar is shifted up by its own bottom and the bottom bar down by the
        // same amount; with a bottom of 56 these are -56 and 56. Requiring a bottom above 0 keeps
        // a toolbar that was never laid out, where both values are 0, from passing.
        return toolbar.getBottom() > 0 && toolbar.getTranslationY() == -toolbar.getBottom()
                && a.findViewById(R.id.previewBottomBar).getTranslationY() == toolbar.getBottom();
    }

    @Test
    public void previewImagesInPager() throws Exception {
        PreviewActivity preview = openPreview("pics", "b.png");
        assertEquals("b.png", String.valueOf(preview.getSupportActionBar().getTitle()));
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.previewPagerView);
        // the image siblings only (a.png, b.png and the too large big.png), on the tapped one
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Personal/pics/b.png", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The image is decoded off the main thread, so the test waits until the ImageView holds a
        // BitmapDrawable.
        waitFor("bitmap", () -> ((ImageView) pager.findViewById(R.id.previewImageView)).getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.previewImageView)).getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight()); // the 20x20 image the server holds, decoded
        // a tap on the image slides the bars away, the next one brings them back
        tapMiddle(preview, pager);
        assertTrue(barsHidden(preview));
        tapMiddle(preview, pager);
        assertEquals(0f, preview.findViewById(R.id.previewToolbar).getTranslationY(), 0f);
        // a file that is not deleted: no undelete, and the bottom bar's delete button asks first
        assertEquals(View.GONE, preview.findViewById(R.id.previewUndelete).getVisibility());
        preview.findViewById(R.id.previewDelete).performClick();
        // The confirmation is looked up in the framework fragment manager, under a tag equal to
        // the dialog's class name.
        waitFor("delete asked", () -> preview.getFragmentManager().findFragmentByTag(com.melterio.views.DeleteConfirmDialog2.class.getName()) != null);
    }

    @Test
    public void cannotPreviewTooLargeImage() throws Exception {
        PreviewActivity preview = openPreview("pics", "big.png");
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.previewPagerView);
        // A too-large image gets a CannotPreviewFragment page with the too-large text instead of
        // an image view.
        waitFor("page", () -> fragment(preview, com.melterio.preview.CannotPreviewFragment.class) != null);
        View page = fragment(preview, com.melterio.preview.CannotPreviewFragment.class).getView();
        assertEquals(preview.getString(R.string.previewCannotPreviewTooLarge), ((TextView) page.findViewById(R.id.previewCannotPreviewText)).getText().toString());
    }

    @Test
    public void offlineImageOffersOfflineFiles() throws Exception {
        browse("Personal", "pics");
        waitFor("row a.png", () -> row("a.png") != null);
        // the device loses its network: an image never downloaded can't be shown
        Shadows.shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        row("a.png").performClick();
        // The tap still starts the preview activity while offline; the test builds that activity
        // from the started intent.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, nextStarted()).setup().get();
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.previewPagerView);
        // While offline the page shows the no_preview panel, and the link and delete buttons are
        // hidden.
        waitFor("no preview panel", () -> pager.findViewById(R.id.no_preview) != null && pager.findViewById(R.id.no_preview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.findViewById(R.id.previewLink).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.previewDelete).getVisibility());
        pager.findViewById(R.id.open_offline_activity_button).performClick();
        // The panel's button starts the available-offline screen.
        assertEquals(com.melterio.offline.AvailableOfflineActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The host's PDF renderer (native on a device, absent under Robolectric): records the bytes of the descriptor it is given;
     * it refuses an encrypted document as the platform does (SecurityException) and shows any other as one blank page.
     */
    @org.robolectric.annotation.Implements(android.graphics.pdf.PdfRenderer.class)
    public static class HostPdfRenderer {
        /**
         * Static so the test can read it after the renderer was built on the app's own thread;
         * previewPdf resets it to null before it starts.
         */
        static byte[] opened;
        @org.robolectric.annotation.RealObject android.graphics.pdf.PdfRenderer real;

        @org.robolectric.annotation.Implementation
        protected void __constructor__(android.os.ParcelFileDescriptor fd) throws java.io.IOException {
            opened = new java.io.FileInputStream(fd.getFileDescriptor()).readAllBytes(); // the renderer owns fd
            // The check is on the raw bytes containing "/Encrypt"; a match throws before any page
            // is served.
            if (new String(opened).contains("/Encrypt")) throw new SecurityException("password required");
        }

        @org.robolectric.annotation.Implementation
        protected int getPageCount() {
            return 1;
        }

        @org.robolectric.annotation.Implementation
        protected android.graphics.pdf.PdfRenderer.Page openPage(int index) {
            // Builds a real Page through its constructor with this renderer and index, so
            // HostPdfPage's empty constructor shadow runs and the page reports 100 x 140.
            return org.robolectric.util.ReflectionHelpers.callConstructor(android.graphics.pdf.PdfRenderer.Page.class,
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.graphics.pdf.PdfRenderer.class, real),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, index));
        }

        @org.robolectric.annotation.Implementation
        protected void close() {
        }
    }

    /** A blank page of 100 x 140 points. */
    @org.robolectric.annotation.Implements(android.graphics.pdf.PdfRenderer.Page.class)
    public static class HostPdfPage {
        @org.robolectric.annotation.Implementation
        protected void __constructor__(android.graphics.pdf.PdfRenderer renderer, int index) {
        }

        @org.robolectric.annotation.Implementation
        protected int getWidth() {
            return 100;
        }

        @org.robolectric.annotation.Implementation
        protected int getHeight() {
            return 140;
        }

        @org.robolectric.annotation.Implementation
        protected void render(Bitmap bitmap, android.graphics.Rect clip, android.graphics.Matrix transform, int mode) {
        }

        @org.robolectric.annotation.Implementation
        protected void close() {
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {HostPdfRenderer.class, HostPdfPage.class})
    public void previewPdf() throws Exception {
        // Cleared first because the static field would otherwise still hold the bytes from a test
        // that ran earlier.
        HostPdfRenderer.opened = null;
        PreviewActivity preview = openPreview("pics", "doc.pdf");
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.previewPagerView);
        assertEquals(1, pager.getAdapter().getCount()); // a PDF is shown alone
        waitFor("pdf handed to the renderer", () -> HostPdfRenderer.opened != null);
        // The renderer received the server's bytes unchanged.
        assertEquals("%PDF-1.4\n%%EOF\n", new String(HostPdfRenderer.opened));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.previewPdfView).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.no_preview).getVisibility());
        // the pages fill the screen's page; a tap on one slides the bars away and opens nothing
        waitFor("pdf page", () -> pager.findViewById(R.id.imageView) != null);
        // The PDF view takes the pager's full height.
        assertEquals(pager.getHeight(), pager.findViewById(R.id.previewPdfView).getHeight());
        tapMiddle(preview, pager);
        assertTrue(barsHidden(preview));
        // The tap only toggled the bars; no activity was started.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webPreviewOfPreviewOnlyFile() throws Exception {
        // Tapping a PreviewOnly file opens a WebPreviewFragment inside the browser instead of
        // starting PreviewActivity.
        browse("SharedWithMe", "view", "deck.docx");
        waitFor("web preview", () -> fragment(browser, com.melterio.preview.WebPreviewFragment.class) != null);
        android.webkit.WebView web = findWebView(fragment(browser, com.melterio.preview.WebPreviewFragment.class).getView());
        waitFor("page loaded", () -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        // the portal's viewer page for the file, in the signed-in session
        assertEquals("https://" + portal.server.getAddress() + "/ServicesPortal/#/cloudDrive/SharedWithMe/view/deck.docx?mobileAppPreview=true", Shadows.shadowOf(web).getLastLoadedUrl());
        // The viewer page gets the signed-in session through a JSESSIONID cookie set for the
        // portal's address.
        assertEquals("JSESSIONID=" + portal.remote().getSessionId(), android.webkit.CookieManager.getInstance().getCookie("https://" + portal.server.getAddress()));
        // back closes the preview: the folder's title again
        assertEquals("deck.docx", String.valueOf(browser.getSupportActionBar().getTitle()));
        browser.onBackPressed();
        waitFor("preview closed", () -> fragment(browser, com.melterio.preview.WebPreviewFragment.class) == null);
        assertEquals("view", String.valueOf(browser.getSupportActionBar().getTitle()));
        // the list's refresh is found again, so Select starts selection mode
        android.view.MenuItem select = ((android.support.v7.widget.Toolbar) browser.findViewById(R.id.fileBrowserToolbar)).getMenu().findItem(R.id.action_select);
        // After back, the folder's Select item is visible again, and choosing it switches the
        // title to the selection template with a count of "0".
        assertTrue(select.isVisible());
        browser.onOptionsItemSelected(select);
        assertEquals(String.format(browser.getString(R.string.selectedTitleTemplate), "0"), String.valueOf(browser.getSupportActionBar().getTitle()));
    }

    private static android.webkit.WebView findWebView(View v) {
        // Depth-first search through the view tree for the first WebView; returns null when there
        // is none.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** The rows of the versions list, as the list draws them (headers and separators left out). */
    private List<View> versionRows(Activity a) throws Exception {
        ListView lv = a.findViewById(R.id.versionsList);
        waitFor("versions", () -> lv.getAdapter() != null);
        ListAdapter ad = lv.getAdapter();
        List<View> rows = new ArrayList<>();
        // Position 0 is skipped, and the remaining rows are kept only if they have a name view,
        // which drops section headers and separators.
        for (int i = 1; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, lv);
            if (v.findViewById(R.id.fileBrowserRowName) != null) rows.add(v);
        }
        return rows;
    }

    private PreviousVersionsActivity fileVersions(String folder, String file) throws Exception {
        browse("Personal", folder);
        waitFor("row " + file, () -> row(file) != null);
        return Robolectric.buildActivity(PreviousVersionsActivity.class,
                PreviousVersionsActivity.createItemIntent(RuntimeEnvironment.getApplication(), folderState().findByName("Personal/" + folder + "/" + file))).setup().get();
    }

    /** Restores the previous version of notes.txt through its action sheet; returns the conflict dialog it meets. */
    private ConflictDialogFragment restoreOldVersion(PreviousVersionsActivity a) throws Exception {
        List<View> rows = versionRows(a);
        assertEquals(2, rows.size()); // current and one previous
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.fileBrowserRowInfo).getVisibility());
        // a file version tells who made it and its size
        assertEquals("Alice Test \u2022 " + com.melterio.fileBrowser.FileBrowserModel.formatSizeLocalized(14L, a),
                ((TextView) rows.get(1).findViewById(R.id.fileBrowserRowDetails1)).getText().toString());
        // The row's info button opens a VersionDetailFragment sheet; the looper is idled so the
        // dialog is shown before its rows are read.
        rows.get(1).findViewById(R.id.fileBrowserRowInfo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        com.melterio.previousVersions.VersionDetailFragment sheet = fragment(a, com.melterio.previousVersions.VersionDetailFragment.class);
        View restore = sheet.getDialog().findViewById(R.id.versionsRestoreRow);
        assertEquals(View.VISIBLE, restore.getVisibility());
        // Restoring over the existing file raises a ConflictDialogFragment, which the caller
        // answers.
        restore.performClick();
        waitFor("conflict", () -> fragment(a, ConflictDialogFragment.class) != null);
        return fragment(a, ConflictDialogFragment.class);
    }

    @Test
    public void restoreFileVersionReplacingCurrent() throws Exception {
        PreviousVersionsActivity a = fileVersions("docs", "notes.txt");
        ConflictDialogFragment conflict = restoreOldVersion(a);
        // Replace overwrites the current file with the old version, and the activity finishes once
        // that is done.
        conflict.getDialog().findViewById(R.id.replaceLayout).performClick();
        waitFor("restored", () -> "first version\n".equals(new String(portal.store().readFile("alice", "Personal/docs/notes.txt"))));
        waitFor("closed", a::isFinishing);
    }

    @Test
    public void restoreFileVersionKeepingBoth() throws Exception {
        PreviousVersionsActivity a = fileVersions("docs", "notes.txt");
        ConflictDialogFragment conflict = restoreOldVersion(a);
        // Keep both names the restored copy with " (1)" before the extension, and the current file
        // keeps its content.
        assertTrue(((TextView) conflict.getDialog().findViewById(R.id.keepBothDescription)).getText().toString().contains("notes (1).txt"));
        conflict.getDialog().findViewById(R.id.renameLayout).performClick();
        waitFor("kept both", () -> portal.store().exists("alice", "Personal/docs/notes (1).txt"));
        assertEquals("first version\n", new String(portal.store().readFile("alice", "Personal/docs/notes (1).txt")));
        assertEquals("second version\n", new String(portal.store().readFile("alice", "Personal/docs/notes.txt")));
    }

    @Test
    public void browseFolderVersionAndBack() throws Exception {
        browse("Personal", "docs");
        waitFor("row notes.txt", () -> row("notes.txt") != null);
        // A fake menu item runs the browser's Versions action, which starts
        // PreviousVersionsActivity for a result with request code 5.
        browser.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_versions));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        org.robolectric.android.controller.ActivityController<PreviousVersionsActivity> c = Robolectric.buildActivity(PreviousVersionsActivity.class, started.intent);
        // Without a calling activity the result set by the versions screen would have no activity
        // to return to.
        Shadows.shadowOf(c.get()).setCallingActivity(browser.getComponentName());
        PreviousVersionsActivity a = c.setup().get();
        List<View> rows = versionRows(a);
        assertEquals(2, rows.size()); // now and the snapshot before notes.txt changed
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.fileBrowserRowDetails1).getVisibility()); // a snapshot has no user or size
        // Tapping a snapshot row finishes the activity with a result carrying "version_date". The
        // test feeds that result back into the browser itself.
        rows.get(1).performClick();
        assertTrue(a.isFinishing());
        Intent result = Shadows.shadowOf(a).getResultIntent();
        String date = result.getStringExtra("version_date");
        Shadows.shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The browser then lists the snapshot: its title contains "PreviousVersions" and its
        // subtitle shows the version's date.
        waitFor("version listing", () -> folderState().getTitle().contains("PreviousVersions") && row("notes.txt") != null);
        assertTrue(String.valueOf(browser.getSupportActionBar().getSubtitle()).contains(date));
        portal.store().delete("alice", "Personal/docs/notes.txt"); // deleted after the snapshot: the folder's restore brings it back
        browser.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_restore));
        // 100 turns of 20 ms idle and 5 ms sleep, about two seconds of virtual time, give the
        // restore time to start.
        for (int i = 0; i < 100; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5); }
        // the folder is there, so the restore meets a conflict; replace puts the snapshot's files back
        waitFor("conflict", () -> fragment(browser, ConflictDialogFragment.class) != null);
        fragment(browser, ConflictDialogFragment.class).getDialog().findViewById(R.id.replaceLayout).performClick();
        // Replace writes the snapshot's content back over the recreated file.
        waitFor("folder restored", () -> java.util.Arrays.equals("first version\n".getBytes(), portal.store().readFile("alice", "Personal/docs/notes.txt")));
        // a file's sheet in the version listing restores that file; its conflict tells the version's date
        waitFor("conflict closed", () -> fragment(browser, ConflictDialogFragment.class) == null);
        row("notes.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        waitFor("sheet", () -> fragment(browser, com.melterio.fileBrowser.itemInfo.ItemInfoSheet.class) != null);
        // Ui.tap finds the control labelled with the restore text inside the sheet's window.
        support.Ui.tap(fragment(browser, com.melterio.fileBrowser.itemInfo.ItemInfoSheet.class).getDialog().getWindow().getDecorView(), browser.getString(R.string.restore));
        waitFor("file conflict", () -> fragment(browser, ConflictDialogFragment.class) != null);
        View fileConflict = fragment(browser, ConflictDialogFragment.class).getDialog().findViewById(R.id.replaceLayout);
        // The file's conflict text is the restore template filled with the version's date.
        assertEquals(String.format(browser.getString(R.string.restoreVersionReplaceDescription), date),
                ((TextView) fileConflict.getRootView().findViewById(R.id.replaceDescription)).getText().toString());
        // Resetting the toasts makes the success toast the only one the wait below can match.
        org.robolectric.shadows.ShadowToast.reset();
        fileConflict.performClick();
        // the folder's restore kept the file's earlier versions, so the file's own restore works too and keeps them
        waitFor("file restored", () -> browser.getString(R.string.restoreVersionSucceeded).equals(support.Ui.toast()));
        assertEquals(4, portal.store().versionCount("alice", "Personal/docs/notes.txt"));
        // "Current version" leaves versions mode
        browser.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_versions));
        waitFor("current listing", () -> "Personal/docs".equals(folderState().getTitle()) && row("notes.txt") != null);
        // Back in the current listing, the subtitle is cleared to an empty string.
        assertEquals("", String.valueOf(browser.getSupportActionBar().getSubtitle()));
    }

    /** The host parts of opening a file elsewhere: the transfer service the app binds and another app that views files. */
    private void viewerHost() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The service is bound with the binder returned by its own onBind, so the app's
        // bindService call connects to it.
        com.melterio.fileTransfer.FileTransferService service = Robolectric.setupService(com.melterio.fileTransfer.FileTransferService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.melterio.fileTransfer.FileTransferService.class), service.onBind(null));
        // A viewer activity is registered with an ACTION_VIEW filter for any type in the default
        // category, so the app finds a handler for the file it opens.
        android.content.ComponentName viewer = new android.content.ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try { filter.addDataType("*/*"); } catch (android.content.IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private com.melterio.previousVersions.VersionDetailFragment sheetOfOldVersion(PreviousVersionsActivity a) throws Exception {
        // Position 1 of the version rows is the first one older than the current version.
        versionRows(a).get(1).findViewById(R.id.fileBrowserRowInfo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return fragment(a, com.melterio.previousVersions.VersionDetailFragment.class);
    }

    @Test
    public void openPreviousVersion() throws Exception {
        viewerHost();
        PreviousVersionsActivity a = fileVersions("docs", "notes.txt");
        sheetOfOldVersion(a).getDialog().findViewById(R.id.versionsOpenInRow).performClick();
        Intent[] view = {null};
        // Started activities other than ACTION_VIEW are popped and ignored until the viewer intent
        // arrives.
        waitFor("viewer", () -> {
            Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) view[0] = i;
            return view[0] != null;
        });
        // Everything up to "/cloud_folders/" is stripped off, leaving a relative path whose
        // snapshot segment must be all digits.
        String path = view[0].getData().toString().replaceFirst(".*/cloud_folders/", "");
        assertTrue(path, path.matches("Personal/PreviousVersions/\\d+/docs/notes.txt"));
        // the copy the viewer reads is the old version, downloaded from the server
        try (java.io.InputStream in = portal.registry().get(storage.file.FileSystemManager.class).getFileSystem(0).openInput(path)) {
            assertEquals("first version\n", new String(in.readAllBytes()));
        }
    }

    @Test
    public void copyPreviousVersion() throws Exception {
        PreviousVersionsActivity a = fileVersions("docs", "notes.txt");
        sheetOfOldVersion(a).getDialog().findViewById(R.id.versionsCopyRow).performClick();
        // Copy starts the folder picker for a result with request code 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        AppCompatActivity p = Robolectric.buildActivity(com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity.class, picker.intent).setup().get();
        waitFor("picker row Personal", () -> row(p, "Personal") != null);
        row(p, "Personal").performClick();
        waitFor("picker in Personal", () -> row(p, "docs") != null);
        // Choosing Personal sets the picker's result, which is handed back to the versions
        // activity by hand.
        p.findViewById(R.id.folderBrowserChooseFolder).performClick();
        Shadows.shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Shadows.shadowOf(p).getResultIntent());
        // The old version is copied into Personal under its own name.
        waitFor("copied", () -> portal.store().exists("alice", "Personal/notes.txt"));
        assertEquals("first version\n", new String(portal.store().readFile("alice", "Personal/notes.txt")));
    }

    @Test
    public void rulesOfPreviewAndVersions() throws Exception {
        // a deleted file, shown with the deleted items: its bar offers undelete and its previous versions instead of delete, and no link
        portal.store().delete("alice", "Personal/pics/a.png");
        browse("Personal", "pics");
        waitFor("row b.png", () -> row("b.png") != null);
        // Showing deleted items brings back the row of the picture deleted above.
        Shadows.shadowOf(browser).clickMenuItem(R.id.action_show_deleted);
        waitFor("deleted row", () -> row("a.png") != null);
        row("a.png").performClick();
        PreviewActivity deleted = Robolectric.buildActivity(PreviewActivity.class, nextStarted()).setup().get();
        assertEquals(View.GONE, deleted.findViewById(R.id.previewLink).getVisibility());
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.previewUndelete).getVisibility());
        // its picture is fetched among the deleted items and shown
        waitFor("deleted picture shown", () -> deleted.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.melterio.preview.ImagePreviewFragment
                && "Personal/pics/a.png".equals(f.getArguments().getString("fileHref")) && f.getView() != null
                && ((ImageView) f.getView().findViewById(R.id.previewImageView)).getDrawable() instanceof BitmapDrawable));
        // For a deleted file, the delete button opens its previous versions, carrying the item as
        // "versions_item".
        deleted.findViewById(R.id.previewDelete).performClick();
        Intent versions = nextStarted();
        assertEquals(PreviousVersionsActivity.class.getName(), versions.getComponent().getClassName());
        assertEquals("Personal/pics/a.png", ((app.session.SharedItem) versions.getSerializableExtra("versions_item")).href);
        // a swipe to b.png: the link button comes back, for b.png
        android.support.v4.view.ViewPager pager = deleted.findViewById(R.id.previewPagerView);
        // Pages are matched by their title, which is the file's path, and selected directly.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) if ("Personal/pics/b.png".equals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        assertEquals("b.png", String.valueOf(deleted.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.previewLink).getVisibility());
        deleted.findViewById(R.id.previewLink).performClick();
        assertEquals("Personal/pics/b.png", nextStarted().getStringExtra("RESOURCE_HREF"));
        // ... no undelete, and the delete button, with its own picture, asks to delete b.png
        assertEquals(View.GONE, deleted.findViewById(R.id.previewUndelete).getVisibility());
        ImageView delete = deleted.findViewById(R.id.previewDelete);
        // The button's drawable changes with the page: a delete picture here, a versions picture
        // on a deleted file.
        assertEquals(R.drawable.preview_delete, Shadows.shadowOf(delete.getDrawable()).getCreatedFromResId());
        delete.performClick();
        android.app.Fragment[] ask = {null};
        waitFor("delete asked", () -> (ask[0] = deleted.getFragmentManager().findFragmentByTag(com.melterio.views.DeleteConfirmDialog2.class.getName())) != null);
        assertTrue(((TextView) ask[0].getView().findViewById(R.id.alertMessage)).getText().toString().contains("b.png"));
        // a swipe back to the deleted a.png: undelete and its versions again
        for (int i = 0; i < pager.getAdapter().getCount(); i++) if ("Personal/pics/a.png".equals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.previewUndelete).getVisibility());
        assertEquals(R.drawable.versions_white, Shadows.shadowOf(delete.getDrawable()).getCreatedFromResId());
        delete.performClick();
        assertEquals("Personal/pics/a.png", ((app.session.SharedItem) nextStarted().getSerializableExtra("versions_item")).href);
        // a preview-only file whose type the server's viewer doesn't take: an error, no web preview (the harmless mistake)
        browse("SharedWithMe", "view", "deck.xyz");
        // 30 turns of 20 ms idle and 5 ms sleep let the refusal and its toast happen before the
        // checks.
        for (int k = 0; k < 30; k++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5); }
        assertNull(fragment(browser, com.melterio.preview.WebPreviewFragment.class));
        View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        assertEquals(browser.getString(R.string.previewTypeNotSupported), ((TextView) toast.findViewById(R.id.fileBrowserToastMessage)).getText().toString());
        // a folder snapshot's sheet offers "view files" instead of copy and open in; it browses that snapshot
        PreviousVersionsActivity a = Robolectric.buildActivity(PreviousVersionsActivity.class,
                PreviousVersionsActivity.createFolderIntent(RuntimeEnvironment.getApplication(), "Personal/PreviousVersions/3/docs")).setup().get();
        View sheet = sheetOfOldVersion(a).getDialog().findViewById(R.id.versionsRestoreRow).getRootView();
        assertEquals(View.GONE, sheet.findViewById(R.id.versionsCopyRow).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.versionsOpenInRow).getVisibility());
        sheet.findViewById(R.id.versionsViewFilesRow).performClick();
        assertTrue(a.isFinishing());
        // View files finishes the activity with a "version_href" under the snapshot path, for the
        // browser to list.
        assertTrue(Shadows.shadowOf(a).getResultIntent().getStringExtra("version_href").startsWith("Personal/PreviousVersions/"));
    }
}
