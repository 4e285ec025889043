/*
 * Drives FileBrowserActivity under Robolectric against a TestPortal that each test starts fresh
 * and signs in to, so every test opens the browser as a returning user. Background work runs on
 * real threads, so waitFor and settle pump the main looper between short real sleeps until results
 * are posted. The list helpers lay out the RecyclerView at a fixed size and read the visible row
 * names. The sheet and dialog helpers find fragments by tag in the support or framework fragment
 * manager. Every helper reads the shared activity field, which start sets, and the two nested
 * content providers play the document picker and the media store.
 */
package com.melterio.fileBrowser;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import com.melterio.MELTERIOMobile.LoginController;
import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Jobs of the file browser (folders, rows, drawer, sort, selection, new items, deep links, folder picker), run as a signed-in returning user against the replacement portal. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserJobsTest {
    /**
     * Started and signed in by setUp and stopped by tearDown, so no test sees another test's
     * server state.
     */
    TestPortal portal;
    /**
     * The screen that every helper reads. start sets it, and the folder-picker test points it at
     * another activity for a while. waitFor adds the row names to its timeout message only once
     * this is non-null.
     */
    android.support.v7.app.AppCompatActivity activity;
    /**
     * Kept so a test can drive lifecycle steps itself, as the cached-list test does with pause,
     * stop, start and resume.
     */
    org.robolectric.android.controller.ActivityController<FileBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        portal = TestPortal.start();
        portal.signIn("alice", "alice123");
        // what the login screen does for a returning user before it opens the browser
        LoginController.SessionHandler ui = (LoginController.SessionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginController.SessionHandler.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        // The proxy answers false to every boolean-returning callback and null to every other one,
        // which also covers void methods. The session therefore starts with no screen, and any
        // yes/no question it asks gets "no".
        new LoginController(portal.registry()).startSession(ui);
        // The session's results arrive after startSession returns, so setUp polls until the
        // settings hold both a home folder and a non-empty shared folder before any test starts
        // the browser.
        waitFor("session info", () -> portal.settings().getHomeFolder() != null && !portal.settings().getSharedFolder().isEmpty());
    }

    @After
    public void tearDown() {
        // Each setUp starts its own portal, so each test stops the one it used.
        portal.stop();
    }

    /**
     * Polls cond. Between checks it moves the main looper 20 ms forward in simulated time, which
     * runs tasks that background threads have posted, then sleeps 5 ms of real time so those
     * threads can progress. The condition is checked before any idling, so a condition that is
     * already true returns at once with queued tasks left unrun. The deadline is 20 s of real
     * time.
     */
    void waitFor(String what, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + (activity == null ? "" : ", rows " + rows()));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * A condition-free wait of 30 rounds: 1.5 s of simulated looper time and at least 0.3 s of
     * real sleep. It can never fail itself, so too short a wait shows up only in a later
     * assertion.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The browser as OpenFileBrowserRunnable starts it, with the root list loaded. */
    FileBrowserActivity start() throws Exception {
        // The default first row "Personal" makes start wait until the root listing has been drawn.
        return start(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class), "Personal");
    }

    /**
     * setup() takes the activity through create, start and resume. Both controller and activity
     * are assigned from the same build. A null firstRow returns without waiting, for starts where
     * a dialog or toast comes before any list.
     */
    FileBrowserActivity start(Intent intent, String firstRow) throws Exception {
        activity = (controller = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup()).get();
        if (firstRow != null) waitFor("row " + firstRow, () -> rows().contains(firstRow));
        return (FileBrowserActivity) activity;
    }

    /**
     * Measures and lays out the list on every call, at exactly 1080 by 4000 px, so its children
     * match the adapter's current contents. Only items that fit in that height exist as children,
     * which is why the paging test scrolls before it looks for the last file.
     */
    RecyclerView list() {
        RecyclerView rv = activity.findViewById(R.id.fileBrowserTableRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Names come in child order, which is the order on screen. A child without a
     * fileBrowserRowName view adds nothing.
     */
    List<String> rows() {
        RecyclerView rv = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null) names.add(t.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first child whose name matches exactly, from a fresh layout. On failure the
     * error lists the rows that were visible.
     */
    View row(String name) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null && t.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /**
     * expectRow must be a name found only in the target listing. If it also appeared in the
     * current one, the wait would pass before navigation happened; for example, "readme.txt" marks
     * Personal's listing.
     */
    void open(String name, String expectRow) throws Exception {
        waitFor("row " + name, () -> rows().contains(name));
        row(name).performClick();
        waitFor(name + " listing " + expectRow, () -> rows().contains(expectRow));
    }

    /**
     * String.valueOf turns a null title into "null" rather than throwing.
     */
    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next recorded start, and
     * null once none are left. Several tests rely on this to read one start after another.
     */
    Intent nextActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    android.support.v7.widget.Toolbar toolbar() {
        return activity.findViewById(R.id.fileBrowserToolbar);
    }

    /**
     * The visibility check comes first, so a hidden item fails the test rather than being run.
     * performIdentifierAction with flags 0 runs the item as if it had been picked, even when it
     * sits in the overflow.
     */
    void menu(int id) {
        android.view.MenuItem item = toolbar().getMenu().findItem(id);
        assertTrue("menu item shown", item.isVisible());
        toolbar().getMenu().performIdentifierAction(id, 0);
    }

    /** The view showing this text inside root (a sheet or dialog row). */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the row of the shown bottom sheet whose label is text (the row is the label's clickable parent). */
    void clickSheetRow(String text) {
        // Bottom sheets live in the support fragment manager under this tag. The loop then climbs
        // from the label to the nearest ancestor that has a click listener, since the label itself
        // is not the clickable view.
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("com.melterio.views.LayoutDialog");
        View v = withText(sheet.getDialog().getWindow().getDecorView(), text);
        assertNotNull("sheet row " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Returns null when no toast has been shown. Otherwise it reads the message from the toast's
     * custom view, so it expects toasts built on the layout that holds fileBrowserToastMessage.
     */
    String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.fileBrowserToastMessage)).getText().toString();
    }

    android.app.DialogFragment inputDialog() throws Exception {
        // Input dialogs are framework fragments, unlike the support-library sheets, so this looks
        // in getFragmentManager().
        waitFor("input dialog", () -> activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment") != null);
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment");
    }

    boolean errorShown() {
        // Gives false when there is no dialog, when it has no Dialog yet, or when it lacks the
        // errorMsg view, so it can be polled before the retry prompt exists.
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment");
        View e = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.errorMsg);
        return e != null && e.getVisibility() == View.VISIBLE;
    }

    void type(android.app.DialogFragment d, String text) {
        ((TextView) d.getDialog().findViewById(R.id.inputText)).setText(text);
        // The right-hand button is the one these dialogs confirm with; typing then pressing sends
        // the text in a single step.
        d.getDialog().findViewById(R.id.alertRightButton).performClick();
    }

    @Test
    public void openAtStartShowsTheRootList() throws Exception {
        // The root holds exactly these three rows in this order, and its title is the root-folder
        // string.
        start();
        assertEquals("[Personal, SharedWithMe, Vault]", rows().toString());
        assertEquals(activity.getString(R.string.root_folder_name), title());
    }

    /** The list cached at sign-in shows first; the server's newer list replaces it when it comes, and stays when it comes first. */
    @Test
    public void cachedListIsRefreshedFromTheServer() throws Exception {
        // Sixty files, f00 to f59 from the %02d format, which sort by name in numeric order. This
        // makes Archive's list longer than the 50 entries the cache keeps.
        portal.store().addCloudFolder("alice", "Archive", "Personal");
        for (int i = 0; i < 60; i++) portal.store().putFile("alice", String.format("Archive/f%02d.txt", i), "x");
        start();
        waitFor("the server's list", () -> rows().contains("Archive"));
        // the app in the background saves its cache, a long list cut to 50; the list in memory stays whole
        open("Archive", "f00.txt");
        settle();
        activity.onBackPressed();
        waitFor("back to root", () -> rows().contains("Vault"));
        // Sends the app to the background and back, the step that writes the cache.
        controller.pause().stop().start().resume();
        settle();
        // The open and the count run while this thread holds the store's monitor, so any portal
        // code that synchronizes on the store waits meanwhile. The list counted is then the one
        // the app already holds in memory.
        synchronized (portal.store()) {
            open("Archive", "f00.txt");
            // 61 is 60 files plus one footer. A list taken from the cut cache would give 51.
            assertEquals("each file, and the footer", 61, list().getAdapter().getItemCount());
        }
        activity.onBackPressed();
        open("Personal", "readme.txt");
        settle();
        activity.onBackPressed();
        waitFor("back to root", () -> rows().contains("Vault"));
        // new.txt exists only on the server, so the cached Personal list from the earlier visit
        // lacks it.
        portal.store().putFile("alice", "Personal/new.txt", "new\n");
        // refreshesFirst sets up the javadoc's second case, where the server's answer comes before
        // the cached one. The final three rows show the cached list did not then replace it.
        portal.refreshesFirst();
        open("Personal", "new.txt");
        settle();
        assertEquals("[docs, new.txt, readme.txt]", rows().toString());
    }

    @Test
    public void openSubfolderThenBackAndUp() throws Exception {
        start();
        open("Personal", "readme.txt");
        assertEquals("[docs, readme.txt]", rows().toString());
        assertEquals("Personal", title());
        open("docs", "notes.txt");
        // Each back press climbs one level, docs to Personal to root. A third press at the root
        // finishes the activity.
        activity.onBackPressed();
        waitFor("back to Personal", () -> rows().contains("readme.txt"));
        activity.onBackPressed();
        waitFor("back to root", () -> rows().contains("Vault"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapFileOpensPreview() throws Exception {
        // Gives the shadow MIME map a jpg mapping, so photo.jpg has a known type in this test.
        Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        portal.store().putFile("alice", "Personal/photo.jpg", new byte[]{1, 2, 3});
        start();
        open("Personal", "photo.jpg");
        row("photo.jpg").performClick();
        // The tap on a file starts the preview as a separate activity, and its href extra ends
        // with the file's path in the store.
        Intent next = nextActivity();
        assertEquals("com.melterio.preview.PreviewActivity", next.getComponent().getClassName());
        assertTrue(next.getStringExtra("href").endsWith("Personal/photo.jpg"));
    }

    @Test
    public void pullToRefreshReloadsFromServer() throws Exception {
        start();
        open("Personal", "readme.txt");
        portal.store().putFile("alice", "Personal/fresh.txt", "new");
        android.support.v4.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.fileBrowserSwipeRefresh);
        // setRefreshing(true) only shows the spinner and does not notify the listener. The private
        // mListener is therefore fetched and called by hand, as a real swipe would call it. The
        // final wait checks that the app turns the spinner off.
        swipe.setRefreshing(true);
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor("fresh row", () -> rows().contains("fresh.txt"));
        waitFor("spinner stops", () -> !swipe.isRefreshing());
    }

    @Test
    public void passphraseFolderAsksThenOpens() throws Exception {
        start();
        row("Vault").performClick();
        // Vault in the store needs a passphrase, so tapping it brings up an input dialog rather
        // than a listing.
        waitFor("passphrase dialog", () -> activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment") != null);
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment");
        ((TextView) d.getDialog().findViewById(R.id.inputText)).setText("open sesame");
        d.getDialog().findViewById(R.id.alertRightButton).performClick();
        waitFor("vault listing", () -> rows().contains("secret.txt"));
    }

    @Test
    public void userPasswordFolderAsksThenOpens() throws Exception {
        // Switches Vault from a passphrase to the user's own password, alice123 from setUp's
        // sign-in.
        portal.store().cloudFolder("alice", "Vault").passphrase = null;
        portal.store().cloudFolder("alice", "Vault").userPasswordRequired = true;
        portal.store().putFile("alice", "Vault/bob/notes.txt", "x");
        // opened at a folder below the top (the dialog names its second segment), as the browser is started for a link
        start(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class).putExtra("startHref", "Vault/bob"), null);
        assertTrue(inputDialog() instanceof com.melterio.views.PasswordDialog);
        type(inputDialog(), "wrong");
        // A wrong password leaves the dialog up with its error shown. The second type() goes to
        // the same prompt.
        waitFor("asked again", this::errorShown);
        type(inputDialog(), "alice123");
        waitFor("listing", () -> rows().contains("notes.txt"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void selectionModeFromLongPress() throws Exception {
        start();
        open("Personal", "readme.txt");
        row("readme.txt").findViewById(R.id.fileBrowserRowInfo).performClick(); // a sheet, whose rows tint their pictures
        settle();
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.melterio.views.LayoutDialog")).dismiss();
        row("readme.txt").performLongClick();
        settle();
        // The selection title is the template filled with the count, here "1" for one selected
        // row.
        assertEquals(String.format(activity.getString(R.string.selectedTitleTemplate), "1"), title());
        android.support.v7.widget.Toolbar bar = activity.findViewById(R.id.fileBrowserToolbar);
        assertNotNull(bar.getMenu().findItem(R.id.deleteMultiple));
        // the bar's copy picture keeps its own colour, not the sheet's tint
        assertNotEquals(activity.getResources().getColor(R.color.itemActionsColor), support.Ui.drawnPixel(bar.getMenu().findItem(R.id.copyMultiple).getIcon()));
        // The floating button is hidden while in selection mode.
        assertFalse(((android.support.design.widget.FloatingActionButton) activity.findViewById(R.id.fileBrowserFloatingAction)).isShown());
        activity.onBackPressed();
        // Back leaves selection mode, and the title goes back to the folder's name.
        settle();
        assertEquals("Personal", title());
    }

    @Test
    public void createFolderFromTheNewItemSheet() throws Exception {
        start();
        open("Personal", "readme.txt");
        activity.findViewById(R.id.fileBrowserFloatingAction).performClick();
        settle();
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("com.melterio.views.LayoutDialog");
        assertNotNull("new item sheet", sheet);
        // The createFolder row of the new-item sheet opens the name dialog in the framework
        // fragment manager.
        sheet.getDialog().findViewById(R.id.createFolder).performClick();
        waitFor("new folder dialog", () -> activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment") != null);
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("com.melterio.views.AlertDialogFragment");
        ((TextView) d.getDialog().findViewById(R.id.inputText)).setText("Minutes 2025");
        d.getDialog().findViewById(R.id.alertRightButton).performClick();
        // The server holding the folder is checked first. The browser then has to move into the
        // new folder by itself, shown by its title.
        waitFor("server holds the folder", () -> portal.store().exists("alice", "Personal/Minutes 2025"));
        waitFor("browser inside the new folder", () -> title().equals("Minutes 2025"));
        // A null toast means no toast at all was shown during the create.
        assertNull("no deleted-files toast while creating", toast());
    }

    @Test
    public void drawerHeaderAndEntries() throws Exception {
        start();
        assertEquals("Alice Test", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("alice@portal.test", ((TextView) activity.findViewById(R.id.email)).getText().toString());
        // The avatar shows the initials of the display name: "Alice Test" gives "AT".
        assertEquals("AT", ((TextView) activity.findViewById(R.id.drawerAvatar)).getText().toString());
        activity.findViewById(R.id.fileBrowserNavigationSharedWithMe).performClick();
        waitFor("shared with me", () -> rows().contains("project"));
        activity.findViewById(R.id.fileBrowserNavigationCloudDrive).performClick();
        waitFor("cloud drive", () -> rows().contains("Vault"));
        activity.findViewById(R.id.fileBrowserNavigationOffline).performClick();
        // Each entry that opens another screen is checked by the class of the next recorded start,
        // which nextActivity removes so the next assertion sees the next one.
        assertEquals("com.melterio.offline.AvailableOfflineActivity", nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.fileBrowserNavigationUploads).performClick();
        assertEquals("com.melterio.upload.uploadManager.UploadsManagerActivity", nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.fileBrowserNavigationSetting).performClick();
        assertEquals("com.melterio.settings.SettingsActivity", nextActivity().getComponent().getClassName());
    }

    @Test
    public void itemSheetAndDetailsScreen() throws Exception {
        start();
        open("Personal", "readme.txt");
        row("readme.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        settle();
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("com.melterio.views.LayoutDialog");
        assertNotNull("item sheet", sheet);
        View content = sheet.getDialog().findViewById(R.id.headerName);
        assertEquals("readme.txt", ((TextView) content).getText().toString());
        sheet.getDialog().findViewById(R.id.headerInfo).performClick();
        // Robolectric only records the start, so the details screen is built by hand from the
        // captured intent, which proves the intent carries everything the screen needs.
        Intent details = nextActivity();
        assertEquals(com.melterio.fileBrowser.itemInfo.FileDetailsActivity.class.getName(), details.getComponent().getClassName());
        android.app.Activity d = Robolectric.buildActivity(com.melterio.fileBrowser.itemInfo.FileDetailsActivity.class, details).setup().get();
        assertEquals("readme.txt", ((TextView) d.findViewById(R.id.headerName)).getText().toString());
        assertEquals("Personal", ((TextView) d.findViewById(R.id.parentFolder)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.lastActionDetails).getVisibility());
        // For a file the user created, the last action reads createdBy, with the user's display
        // name beside it.
        assertEquals(activity.getString(R.string.createdBy), ((TextView) d.findViewById(R.id.lastAction)).getText().toString());
        assertEquals("Alice Test", ((TextView) d.findViewById(R.id.dudeName)).getText().toString());
    }

    /** The colour a tinted icon is drawn in. */
    static int tint(android.graphics.drawable.Drawable icon) {
        // Reads the drawable's private mBlendModeFilter field and returns its colour. Only icons
        // that have been tinted have a filter to read.
        return ((android.graphics.BlendModeColorFilter) org.robolectric.util.ReflectionHelpers.getField(icon, "mBlendModeFilter")).getColor();
    }

    /** Contrast ratio of two colours (WCAG): 3 or more for an icon to be seen. */
    static double contrast(int a, int b) {
        // WCAG ratio (L1 + 0.05) / (L2 + 0.05), with the lighter colour on top, so it runs from 1
        // to 21. Black against white is 1.05 / 0.05 = 21, and any colour against itself is 1.
        double x = android.graphics.Color.luminance(a) + 0.05, y = android.graphics.Color.luminance(b) + 0.05;
        return Math.max(x, y) / Math.min(x, y);
    }

    @Test
    public void rowsShowIconSizeDateAndDeletedStyle() throws Exception {
        portal.store().putFile("alice", "Personal/old.txt", "gone");
        // The file is stored and then deleted, so the server keeps it only as a deleted entry,
        // which the list hides until asked.
        portal.store().delete("alice", "Personal/old.txt");
        start();
        open("Personal", "readme.txt");
        assertEquals(R.drawable.folder, Shadows.shadowOf(((android.widget.ImageView) row("docs").findViewById(R.id.fileBrowserRowIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.txt, Shadows.shadowOf(((android.widget.ImageView) row("readme.txt").findViewById(R.id.fileBrowserRowIcon)).getDrawable()).getCreatedFromResId());
        // the tinted folder icon shows on its row, and the tinted toolbar icons on the toolbar
        assertTrue("folder icon on its row", contrast(tint(((android.widget.ImageView) row("docs").findViewById(R.id.fileBrowserRowIcon)).getDrawable()),
                ((android.graphics.drawable.ColorDrawable) row("docs").findViewById(R.id.fileBrowserRowBackground).getBackground()).getColor()) >= 3);
        assertTrue("sort icon on the toolbar", contrast(tint(toolbar().getMenu().findItem(R.id.action_sort).getIcon()),
                ((android.graphics.drawable.ColorDrawable) toolbar().getBackground()).getColor()) >= 3);
        String details = ((TextView) row("readme.txt").findViewById(R.id.fileBrowserRowDetails1)).getText().toString();
        // readme.txt holds 27 bytes in the store. Only the start of the text is checked because
        // the rest of the details line varies.
        assertTrue(details, details.startsWith("27 " + activity.getString(R.string.bytes)));
        assertEquals(View.VISIBLE, row("readme.txt").findViewById(R.id.fileBrowserRowHasLink).getVisibility());
        assertEquals(View.GONE, row("docs").findViewById(R.id.fileBrowserRowHasLink).getVisibility());
        assertFalse(rows().contains("old.txt"));
        // The same menu item toggles: after the first pick its title reads action_hide_deleted,
        // and the second pick hides deleted rows again.
        menu(R.id.action_show_deleted);
        waitFor("deleted row", () -> rows().contains("old.txt"));
        TextView name = row("old.txt").findViewById(R.id.fileBrowserRowName);
        // Deleted rows are drawn with strike-through, shown by the paint's STRIKE_THRU_TEXT_FLAG
        // bit.
        assertTrue((name.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        String by = ((TextView) row("old.txt").findViewById(R.id.fileBrowserRowDetails1)).getText().toString();
        assertEquals(activity.getString(R.string.deletedBy) + "Alice Test", by);
        assertEquals(activity.getString(R.string.action_hide_deleted), toolbar().getMenu().findItem(R.id.action_show_deleted).getTitle().toString());
        menu(R.id.action_show_deleted);
        waitFor("deleted row hidden", () -> !rows().contains("old.txt"));
    }

    @Test
    public void pagingLoadsTheNextPage() throws Exception {
        // 230 files, f000 to f229, in a subfolder big under Personal.
        for (int i = 0; i < 230; i++) portal.store().putFile("alice", String.format("Personal/big/f%03d.txt", i), "x");
        start();
        open("Personal", "big");
        settle(); // the first page of big prefetched with Personal
        // a tap opens that page and refreshes it; the main thread is busy a moment, as a phone's is, so the refresh
        // is in before the list shows and asks for the next page, and its update runs after that page is in
        row("big").performClick();
        Thread.sleep(1000);
        // Runs the queued main-thread tasks one at a time, in posting order and without moving the
        // clock, until f000.txt shows. There is no assertion on the deadline, so if the row never
        // comes the later waits fail.
        for (long end = System.currentTimeMillis() + 20000; !rows().contains("f000.txt") && System.currentTimeMillis() < end; Thread.sleep(5))
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(1000);
        RecyclerView rv = list();
        // A count above 201 is the sign that the next page has arrived.
        waitFor("second page", () -> rv.getAdapter().getItemCount() > 201);
        settle();
        // After settling, 231 items means 230 files each listed once plus the footer, so no row
        // from either page was added twice.
        assertEquals("each file once, and the footer", 231, rv.getAdapter().getItemCount());
        // Index 229 is the last file, since the footer follows at 230. It is outside the 4000 px
        // layout until scrolled to.
        rv.scrollToPosition(229);
        waitFor("last row", () -> rows().contains("f229.txt"));
    }

    /** The drawer button and the overflow dots draw light on the dark toolbar, as a picture of the screen shows them. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void toolbarIconsDrawLightOnTheDarkBar() throws Exception {
        start();
        android.support.v7.widget.Toolbar bar = toolbar();
        // The bar is drawn into its own bitmap, so pixel coordinates are relative to the bar's
        // top-left corner.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bar.draw(new android.graphics.Canvas(picture));
        List<View> icons = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof android.widget.ImageButton) icons.add(v); // the drawer button
            if (v instanceof android.support.v7.widget.ActionMenuView)
                for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++)
                    if (((android.view.ViewGroup) v).getChildAt(k) instanceof android.widget.ImageView) icons.add(((android.view.ViewGroup) v).getChildAt(k)); // the overflow dots
        }
        // Exactly two icons are expected: the drawer button, which is an ImageButton, and the
        // overflow dots, an ImageView inside the ActionMenuView.
        assertEquals(2, icons.size());
        int[] barAt = new int[2], at = new int[2];
        bar.getLocationInWindow(barAt);
        // Each icon's window position minus the bar's gives its rectangle in the bitmap. For each
        // pixel the smallest of red, green and blue is taken, and the largest of those is kept. A
        // pixel counts as light only when all three channels are high: white gives 255, while pure
        // red gives 0.
        for (View icon : icons) {
            icon.getLocationInWindow(at);
            int lightest = 0;
            for (int x = at[0] - barAt[0]; x < at[0] - barAt[0] + icon.getWidth(); x++)
                for (int y = at[1] - barAt[1]; y < at[1] - barAt[1] + icon.getHeight(); y++) {
                    int c = picture.getPixel(x, y);
                    lightest = Math.max(lightest, Math.min(android.graphics.Color.red(c), Math.min(android.graphics.Color.green(c), android.graphics.Color.blue(c))));
                }
            assertTrue("icon drawn light: " + lightest, lightest > 0xC0);
        }
    }

    @Test
    public void deepLinkOpensTheLinkedFolder() throws Exception {
        // The link is made from the portal's own address and the key of a read-only public link to
        // Personal/docs, so it points at this server.
        String link = "https://" + portal.server.getAddress() + "/ServicesPortal/link/" + portal.store().addPublicLink("alice", "Personal/docs", "ReadOnly").key;
        start(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class).setData(android.net.Uri.parse(link)), "notes.txt");
        assertEquals("docs", title());
    }

    @Test
    public void deepLinkOpensTheLinkedFile() throws Exception {
        Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        portal.store().putFile("alice", "Personal/photo.jpg", new byte[]{1, 2, 3});
        // the link as the server hands it out, sent by another app
        String link = portal.remote().createShareLink("Personal/photo.jpg", app.usecase.api.model.LinkPermission.READONLY, false, null);
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager which activity the manifest names for a browsable view of this
        // URI, and sends the intent to that one.
        android.content.pm.ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        start(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name), "photo.jpg");
        assertEquals("Personal", title());
        // A one-element array lets the lambda keep the intent it removes from the queue.
        Intent[] next = {null};
        waitFor("preview", () -> (next[0] = nextActivity()) != null);
        assertEquals("com.melterio.preview.PreviewActivity", next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("href").endsWith("Personal/photo.jpg"));
    }

    @Test
    public void sortByNameDescending() throws Exception {
        portal.store().putFile("alice", "Personal/zz.txt", "z");
        start();
        open("Personal", "zz.txt");
        // Default order puts the folder first and the files in ascending name order.
        assertEquals("[docs, readme.txt, zz.txt]", rows().toString());
        menu(R.id.action_sort);
        settle();
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SortDialog");
        ((android.widget.RadioButton) d.getDialog().findViewById(R.id.sortByName)).setChecked(true);
        ((android.widget.RadioButton) d.getDialog().findViewById(R.id.sortDescending)).setChecked(true);
        d.getDialog().findViewById(R.id.sortDoneButton).performClick();
        // Descending by name keeps docs ahead of the files and reverses the files. The sort choice
        // is stored in settings, where false is read back.
        waitFor("re-sorted", () -> rows().toString().equals("[docs, zz.txt, readme.txt]"));
        assertFalse(portal.settings().getSortOrder());
    }

    /** In Personal, the new-item sheet (FAB), then its row. */
    void newItemInPersonal(int row) throws Exception {
        // row is the view id of a row in the new-item sheet, such as createUpload or
        // createFromCamera.
        start();
        open("Personal", "readme.txt");
        activity.findViewById(R.id.fileBrowserFloatingAction).performClick();
        settle();
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.melterio.views.LayoutDialog"))
                .getDialog().findViewById(row).performClick();
    }

    /** The host runs the transfer service the app starts and binds. */
    com.melterio.fileTransfer.FileTransferService hostTransferService() {
        // Robolectric does not run services, so the test builds the transfer service itself and
        // registers its binder. When the app binds to that component it gets this instance.
        com.melterio.fileTransfer.FileTransferService svc = Robolectric.buildService(com.melterio.fileTransfer.FileTransferService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(activity, com.melterio.fileTransfer.FileTransferService.class), svc.onBind(null));
        return svc;
    }

    /** The document picker is another app: the picked file is uploaded, and the list reloads by itself when the upload finishes. */
    @Test
    public void uploadFromFiles() throws Exception {
        newItemInPersonal(R.id.createUpload);
        org.robolectric.shadows.ShadowActivity sa = Shadows.shadowOf(activity);
        // peek leaves the request in the queue, so receiveResult can later answer the same intent.
        Intent pick = sa.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // the document picker's answer: a content URI of a file the user picked
        java.nio.file.Files.write(new java.io.File(activity.getCacheDir(), "report.txt").toPath(), "quarterly".getBytes());
        Robolectric.setupContentProvider(PickedDocs.class, "picked.docs");
        // The shadow resolver hands out this stream for the URI, with the same bytes as the file.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                android.net.Uri.parse("content://picked.docs/report.txt"), new java.io.ByteArrayInputStream("quarterly".getBytes()));
        android.net.Uri uri = android.net.Uri.parse("content://picked.docs/report.txt");
        // The service is registered before the result arrives, so a bind made while handling the
        // result finds it.
        com.melterio.fileTransfer.FileTransferService svc = hostTransferService();
        sa.receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("upload service started", service);
        // The recorded start is delivered by hand with start id 1, since nothing runs the service
        // otherwise.
        svc.onStartCommand(service, 0, 1);
        waitFor("server holds the upload", () -> portal.store().readFile("alice", "Personal/report.txt") != null);
        assertEquals("quarterly", new String(portal.store().readFile("alice", "Personal/report.txt")));
        waitFor("list refreshed", () -> rows().contains("report.txt"));
    }

    /** Storage access refused: the camera is not started, and the user is told why. */
    @Test
    public void cameraWithoutStorageAccessSaysSo() throws Exception {
        newItemInPersonal(R.id.createFromCamera);
        settle();
        org.robolectric.shadows.ShadowActivity sa = Shadows.shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        // Takes the permission prompt's start off the queue, so the null check below can only see
        // a camera start.
        sa.getNextStartedActivityForResult(); // the host's permission prompt
        // -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        settle();
        assertEquals(activity.getString(R.string.storagePermissionNoPermission), toast());
        assertNull(sa.getNextStartedActivityForResult());
    }

    /** The camera is another app: the user allows storage access, the camera writes the photo where it was asked to. */
    @Test
    public void uploadFromCamera() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        newItemInPersonal(R.id.createFromCamera);
        settle();
        org.robolectric.shadows.ShadowActivity sa = Shadows.shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        assertEquals("the camera waits for storage access", "android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivityForResult().intent.getAction());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED. Granting in the shadow as well makes later permission checks
        // pass too.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        settle();
        Intent capture = sa.peekNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // Writes to the output URI the app put in the capture intent, as a camera app would.
        try (java.io.OutputStream camera = activity.getContentResolver().openOutputStream(capture.getParcelableExtra("output"))) {
            camera.write("jpeg bytes".getBytes());
        }
        // Media records the file it was asked to scan. The upload is expected under that file's
        // name in Personal.
        java.io.File photo = media.scanned;
        com.melterio.fileTransfer.FileTransferService svc = hostTransferService();
        sa.receiveResult(capture, android.app.Activity.RESULT_OK, null);
        // The service may be started only after the result is handled, so each poll delivers any
        // started service intent before checking the store.
        waitFor("upload service started", () -> {
            Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) svc.onStartCommand(service, 0, 1);
            return portal.store().exists("alice", "Personal/" + photo.getName());
        });
        assertEquals("jpeg bytes", new String(portal.store().readFile("alice", "Personal/" + photo.getName())));
    }

    @Test
    public void folderPickerReturnsTheChosenFolder() throws Exception {
        start();
        open("Personal", "readme.txt");
        row("readme.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        settle();
        // The item sheet's copy row starts the folder picker for a result.
        clickSheetRow(activity.getString(R.string.copy));
        Intent pick = Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity.class.getName(), pick.getComponent().getClassName());
        android.support.v7.app.AppCompatActivity browser = activity;
        // Pointing activity at the picker makes the list helpers read the picker's screen, which
        // uses the same list and row ids.
        android.app.Activity picker = activity = Robolectric.buildActivity(com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity.class, pick).setup().get();
        waitFor("picker lists the root", () -> rows().contains("Personal"));
        open("Personal", "docs");
        open("docs", "notes.txt");
        assertEquals("docs", ((TextView) picker.findViewById(R.id.folderBrowserFolderName)).getText().toString());
        picker.findViewById(R.id.folderBrowserChooseFolder).performClick();
        assertTrue(picker.isFinishing());
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // The picker answers with the chosen folder's href, relative to the user's root.
        assertEquals("Personal/docs", result.getStringExtra("folderHref"));
        // activity goes back to the browser before the result is delivered, so later helpers read
        // the browser again.
        activity = browser;
        Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, result);
        waitFor("server holds the copy", () -> portal.store().exists("alice", "Personal/docs/readme.txt"));
    }

    @Test
    public void drawerSharedByMeAndBackups() throws Exception {
        // docs is shared with bob so it shows under Shared by me. The backups folder gets a phone
        // subfolder through the stored file's path.
        portal.store().share("alice", "Personal/docs", "bob", "ReadOnly");
        portal.store().putFile("alice", "backups/phone/photo1.jpg", "jpg");
        start();
        activity.findViewById(R.id.fileBrowserNavigationSharedByMe).performClick();
        waitFor("shared by me", () -> rows().contains("docs"));
        assertEquals(activity.getString(R.string.fileBrowserNavigationSharedByMe), title());
        activity.findViewById(R.id.fileBrowserNavigationBackups).performClick();
        // The backups wait also requires docs to be gone, which shows the list was replaced rather
        // than added to.
        waitFor("backups root", () -> rows().contains("phone") && !rows().contains("docs"));
        assertEquals(activity.getString(R.string.backup_folder_name), title());
    }

    /** An admin's drawer row Users lists each user's home, which opens with that user's password. */
    @Test
    public void drawerUsersListsEachHome() throws Exception {
        // An admin role, the account info fetched again, and a server version of ten or more
        // together make the Users row appear.
        portal.store().users.get("alice").role = "ReadWriteAdmin";
        portal.run(new app.account.AccountOp.AccountParams()); // the account info the login screen fetches
        portal.settings().setServerVersion("10.0.0"); // a server of version ten or later too
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileBrowserNavigationUsers).getVisibility());
        activity.findViewById(R.id.fileBrowserNavigationUsers).performClick();
        waitFor("users", () -> rows().contains("bob"));
        assertEquals("[alice, bob]", rows().toString());
        assertEquals(activity.getString(R.string.search_users), title());
        row("bob").performClick();
        assertTrue(inputDialog() instanceof com.melterio.views.PasswordDialog);
        // Another user's home opens with that user's password, not the signed-in user's.
        type(inputDialog(), "bob123");
        waitFor("bob's home", () -> rows().contains("Personal"));
        open("Personal", "project");
        open("project", "plan.txt");
    }

    /** Rules and error paths: drawer rows by role, quota bar, wrong passphrase, name conflict, foreign link. */
    @Test
    public void rulesAndErrorPaths() throws Exception {
        portal.store().setQuota("alice", 50);
        portal.run(new app.account.AccountOp.AccountParams()); // the account info the login screen fetches
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.fileBrowserNavigationUsers).getVisibility());
        android.widget.ProgressBar quota = activity.findViewById(R.id.storageQuota);
        // The bar reads full and uses the red drawable. The drawables are compared by the resource
        // id each was created from.
        assertEquals(100, quota.getProgress());
        assertEquals(Shadows.shadowOf(activity.getResources().getDrawable(R.drawable.quota_progress_red)).getCreatedFromResId(),
                Shadows.shadowOf(quota.getProgressDrawable()).getCreatedFromResId());
        // a wrong passphrase prompts again with the error; the right one opens the folder
        row("Vault").performClick();
        type(inputDialog(), "guess");
        waitFor("prompt again", this::errorShown);
        assertEquals(activity.getString(R.string.wrong_phassphrase_msg), ((TextView) inputDialog().getDialog().findViewById(R.id.errorMsg)).getText().toString());
        type(inputDialog(), "open sesame");
        waitFor("vault listing", () -> rows().contains("secret.txt"));
        activity.onBackPressed();
        waitFor("root", () -> rows().contains("Personal"));
        // the harmless mistake: a new folder under a name that exists
        open("Personal", "docs");
        ((FileBrowserActivity) activity).fragment.onNewItem();
        settle();
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.melterio.views.LayoutDialog"))
                .getDialog().findViewById(R.id.createFolder).performClick();
        type(inputDialog(), "docs");
        // The existing name is refused with folderNameConflictMsg, and the browser stays in
        // Personal.
        waitFor("name conflict", this::errorShown);
        assertEquals(activity.getString(R.string.folderNameConflictMsg), ((TextView) inputDialog().getDialog().findViewById(R.id.errorMsg)).getText().toString());
        assertEquals("Personal", title());
        // a link to another server is not opened
        start(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class).setData(android.net.Uri.parse("https://elsewhere.example/ServicesPortal/link/x")), null);
        waitFor("not found", () -> activity.getString(R.string.fileNotFoundErrorMessage).equals(toast()));
    }

    /** The host's media provider, which Robolectric lacks: it scans the camera's output file and serves it under a content URI. */
    public static class Media extends android.content.ContentProvider {
        /**
         * Set by call, then read by openFile and by the test to learn the photo's name.
         */
        java.io.File scanned;

        /**
         * Takes the argument as a file path, records it, and returns one fixed content URI under
         * EXTRA_STREAM whatever the path.
         */
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            scanned = new java.io.File(path);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Ignores the URI and opens whatever file call last recorded, in the mode asked for. It
         * works only after call has recorded a file.
         */
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(scanned, android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The document picker's side (another program): serves the files the test wrote into the cache dir. */
    public static class PickedDocs extends android.content.ContentProvider {
        java.io.File file(android.net.Uri uri) {
            // Maps a URI to the file of the same last segment in the app's cache dir, where the
            // upload test wrote it.
            return new java.io.File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // Returns a single row with the display name and size. File.length gives 0 when the
            // file is missing.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return c;
        }

        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens read-only whatever mode is asked for.
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Reports text/plain for every URI.
         */
        @Override public String getType(android.net.Uri uri) { return "text/plain"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
