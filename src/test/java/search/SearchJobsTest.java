package search;

import static org.junit.Assert.*;
import static support.Ui.waitFor;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.preview.PreviewActivity;
import com.melterio.preview.WebPreviewFragment;
import com.melterio.fileTransfer.FileTransferService;
import android.app.Application;
import storage.file.FileSystemManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import app.sort.SortDialog;
import org.robolectric.shadows.ShadowToast;
import com.melterio.search.SearchActivity;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.DeleteConfirmDialog2;
import com.melterio.views.LayoutDialog;
import android.support.v4.app.DialogFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private TestPortal portal;
    private FileBrowserActivity browser;
    private ActivityController<SearchActivity> search;
    private Intent searchIntent;

    @Before
    public void setUp() throws Exception {
        portal = TestPortal.start();
        portal.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the app from the launcher as a returning user; the browser shows the cloud drive. */
    private void launch() throws Exception {
        browser = support.Ui.open();
        waitFor("root rows", () -> row(browser, R.id.fileBrowserTableRecyclerView, "Personal") != null);
    }

    /** The browser's search menu item, as a tap on it; returns the started search screen. */
    private SearchActivity openSearch() throws Exception {
        assertTrue(toolbarMenu(browser, R.id.fileBrowserToolbar).findItem(R.id.action_search).isVisible());
        Shadows.shadowOf(browser).clickMenuItem(R.id.action_search);
        Intent intent = searchIntent = Shadows.shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return search.get();
    }

    /** Types the query and submits it; the host hands the searchable activity its ACTION_SEARCH intent. */
    private void submit(String query) throws Exception {
        SearchView sv = (SearchView) toolbarMenu(search.get(), R.id.toolbar).findItem(R.id.searchMenuItem).getActionView();
        sv.setQuery(query, true);
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    static android.view.Menu toolbarMenu(Activity a, int id) {
        return ((android.support.v7.widget.Toolbar) a.findViewById(id)).getMenu();
    }

    static View row(Activity a, int listId, String name) {
        RecyclerView rv = a.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null && t.getText().toString().startsWith(name)) return rv.getChildAt(i);
        }
        return null;
    }

    private View result(String name) {
        return row(search.get(), R.id.searchResultsList, name);
    }

    private int resultCount() {
        RecyclerView rv = search.get().findViewById(R.id.searchResultsList);
        return rv.getAdapter().getItemCount();
    }

    private ViewGroup recentList() {
        return search.get().findViewById(R.id.searchRecentList);
    }

    private String recentText(int i) {
        return ((TextView) recentList().getChildAt(i).findViewById(R.id.searchRecentQuery)).getText().toString();
    }

    /** Runs the main looper one task at a time, with check after each, for 1.5 s and until the result row shows. */
    private void runUntilShown(String name, Runnable check) throws Exception {
        org.robolectric.shadows.ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 1500;
        for (int k = 0; k < 2000 && (result(name) == null || System.currentTimeMillis() < end); k++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                check.run();
            }
            Thread.sleep(10);
        }
        assertNotNull(result(name));
    }

    private void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private DialogFragment sheet() {
        return (DialogFragment) search.get().getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName());
    }

    /** Opens the item sheet of a result row (its info button) and taps the action with that label. */
    private void sheetAction(String item, int label) throws Exception {
        waitFor("result " + item, () -> result(item) != null);
        result(item).findViewById(R.id.fileBrowserRowInfo).performClick();
        waitFor("sheet", () -> sheet() != null && sheet().getDialog() != null);
        View v = findText(sheet().getDialog().getWindow().getDecorView(), search.get().getString(label));
        assertNotNull("sheet action " + search.get().getString(label), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    @Test
    public void searchFromBrowser() throws Exception {
        launch();
        SearchActivity s = openSearch();
        SearchView sv = (SearchView) toolbarMenu(s, R.id.toolbar).findItem(R.id.searchMenuItem).getActionView();
        assertEquals("Search Cloud Drive", String.valueOf(sv.getQueryHint()));
        assertEquals(View.GONE, s.findViewById(R.id.searchTabs).getVisibility()); // no scope tabs at the root
        submit("notes");
        waitFor("result rows", () -> result("notes.txt") != null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.searchResults).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.searchProgress).getVisibility());
        assertEquals(1, resultCount());
        assertTrue(portal.settings().getRecentSearches().contains("notes"));
        // back: the browser gets the result and reloads its folder
        s.onBackPressed();
        assertTrue(s.isFinishing());
        Shadows.shadowOf(browser).receiveResult(searchIntent, Shadows.shadowOf(s).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
        waitFor("browser rows again", () -> row(browser, R.id.fileBrowserTableRecyclerView, "Personal") != null);
    }

    @Test
    public void recentSearches() throws Exception {
        launch();
        openSearch();
        assertEquals(View.GONE, search.get().findViewById(R.id.searchRecent).getVisibility()); // none yet: keyboard
        submit("readme");
        waitFor("result", () -> result("readme.txt") != null);
        submit("notes");
        waitFor("result", () -> result("notes.txt") != null);
        search.get().finish();
        openSearch();
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.searchRecent).getVisibility());
        assertEquals(2, recentList().getChildCount());
        assertEquals("notes", recentText(0)); // latest first
        assertEquals("readme", recentText(1));
        // tap a recent search: it runs again
        recentList().getChildAt(1).performClick();
        waitFor("result of the recent search", () -> result("readme.txt") != null);
        assertEquals("readme", ((SearchView) toolbarMenu(search.get(), R.id.toolbar).findItem(R.id.searchMenuItem).getActionView()).getQuery().toString());
        // remove one from the list
        search.get().finish();
        openSearch();
        assertEquals("readme", recentText(0));
        recentList().getChildAt(1).findViewById(R.id.searchRecentRemove).performClick();
        idle();
        assertEquals(1, recentList().getChildCount());
        assertEquals("readme", recentText(0));
        assertEquals(java.util.Collections.singleton("readme"), portal.settings().getRecentSearches());
    }

    @Test
    public void openResults() throws Exception {
        portal.store().putFile("alice", "Personal/docs/photo.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        portal.store().putFile("bob", "Personal/view/board.pdf", "%PDF-1.4\n");
        portal.store().share("bob", "Personal/view", "alice", "PreviewOnly");
        launch();
        openSearch();
        submit("o");
        waitFor("results", () -> result("photo.png") != null && result("docs") != null && result("board.pdf") != null);
        // a picture opens in the preview
        result("photo.png").performClick();
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("href").endsWith("Personal/docs/photo.png"));
        // a preview-only file opens in the web preview (the host's WebView loads no page)
        result("board.pdf").performClick();
        idle();
        android.support.v4.app.Fragment web = search.get().getSupportFragmentManager().findFragmentById(R.id.searchPreviewContainer);
        assertTrue(web instanceof WebPreviewFragment);
        assertTrue(web.getArguments().getString("fileHref").endsWith("board.pdf"));
        search.get().getSupportFragmentManager().popBackStackImmediate();
        // another file is downloaded from the server and handed to a viewer app
        Application app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("some.viewer", "some.viewer.View");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class),
                Robolectric.buildService(FileTransferService.class).create().get().onBind(null));
        while (nextStarted() != null) ; // the host's list of earlier starts
        result("notes.txt").performClick();
        Intent[] view = {null};
        waitFor("viewer started", () -> (view[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("text/plain", view[0].getType());
        assertTrue(view[0].getData().toString().endsWith("/Personal/docs/notes.txt"));
        // the downloaded copy the viewer reads (the host can't run the provider's pipe here)
        try (java.io.InputStream in = portal.registry().get(FileSystemManager.class).getFileSystem(0).openInput("Personal/docs/notes.txt")) {
            assertEquals("second version\n", new String(in.readAllBytes()));
        }
        // a folder opens in the file browser, which shows its content
        result("docs").performClick();
        Intent folder = nextStarted();
        assertEquals(FileBrowserActivity.class.getName(), folder.getComponent().getClassName());
        assertTrue(search.get().isFinishing());
        FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, folder).setup().get();
        // the cache's refresh can show the rows just before the folder's own answer sets the title
        waitFor("folder rows and title", () -> row(b, R.id.fileBrowserTableRecyclerView, "notes.txt") != null
                && "docs".equals(String.valueOf(b.getSupportActionBar().getTitle())));
    }

    @Test
    public void deleteAndUndeleteResultThroughItsSheet() throws Exception {
        launch();
        openSearch();
        submit(".txt");
        waitFor("result", () -> result("readme.txt") != null);
        sheetAction("readme.txt", R.string.delete);
        android.app.Fragment[] confirm = {null};
        waitFor("confirm dialog", () -> (confirm[0] = search.get().getFragmentManager().findFragmentByTag(DeleteConfirmDialog2.class.getName())) != null);
        ((AlertDialogFragment) confirm[0]).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("deleted on the server", () -> portal.store().isDeleted("alice", "Personal/readme.txt"));
        waitFor("list refreshed", () -> resultNames().equals(java.util.Arrays.asList("notes.txt", "plan.txt", "secret.txt")));
        search.get().finish();
        // with deleted files shown in the browser, search finds the deleted file; its sheet offers Undelete
        Shadows.shadowOf(browser).clickMenuItem(R.id.action_show_deleted);
        idle();
        openSearch();
        submit("readme");
        waitFor("deleted result, struck through", () -> result("readme.txt") != null && (((TextView) result("readme.txt")
                .findViewById(R.id.fileBrowserRowName)).getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        sheetAction("readme.txt", R.string.undelete);
        waitFor("restored on the server", () -> !portal.store().isDeleted("alice", "Personal/readme.txt"));
        waitFor("list refreshed", () -> (((TextView) result("readme.txt").findViewById(R.id.fileBrowserRowName)).getPaintFlags()
                & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) == 0);
    }

    @Test
    public void openParentFolder() throws Exception {
        launch();
        openSearch();
        submit("notes");
        waitFor("result", () -> result("notes.txt") != null);
        sheetAction("notes.txt", R.string.openParentFolder);
        Intent intent = nextStarted();
        assertEquals(FileBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(search.get().isFinishing());
        FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        waitFor("parent folder rows", () -> row(b, R.id.fileBrowserTableRecyclerView, "notes.txt") != null);
        assertEquals("docs", String.valueOf(b.getSupportActionBar().getTitle()));
    }

    @Test
    public void closeSearch() throws Exception {
        launch();
        SearchActivity s = openSearch();
        SearchView sv = (SearchView) toolbarMenu(s, R.id.toolbar).findItem(R.id.searchMenuItem).getActionView();
        sv.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        assertTrue(s.isFinishing());
    }

    /** Names of the result rows, top to bottom. */
    private java.util.List<String> resultNames() {
        row(search.get(), R.id.searchResultsList, "\u0000");
        RecyclerView rv = search.get().findViewById(R.id.searchResultsList);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.fileBrowserRowName)).getText().toString());
        return names;
    }

    private String noResultsText() {
        View v = search.get().findViewById(R.id.searchNoResults);
        return v.getVisibility() != View.VISIBLE ? null
                : ((TextView) search.get().findViewById(R.id.searchNoResultsText)).getText().toString();
    }

    /** Taps down the browser's rows to folder. */
    private void browseTo(String... folders) throws Exception {
        for (String f : folders) {
            waitFor("row " + f, () -> row(browser, R.id.fileBrowserTableRecyclerView, f) != null);
            row(browser, R.id.fileBrowserTableRecyclerView, f).performClick();
            waitFor("rows of " + f, () -> f.equals(String.valueOf(browser.getSupportActionBar().getTitle()))
                    && row(browser, R.id.fileBrowserTableRecyclerView, "") != null);
        }
    }

    @Test
    public void scopeTabsAndCancelWhileTyping() throws Exception {
        launch();
        browseTo("Personal", "docs");
        SearchActivity s = openSearch();
        TabLayout tabs = s.findViewById(R.id.searchTabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Current folder", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Cloud Drive", String.valueOf(tabs.getTabAt(1).getText()));
        submit("readme"); // in the current folder (docs): nothing there
        waitFor("no results", () -> noResultsText() != null);
        assertEquals("No results found in this folder", noResultsText());
        tabs.getTabAt(1).select(); // the whole cloud drive: the last query again
        waitFor("result in the other scope", () -> result("readme.txt") != null);
        // typing drops the last query: switching back runs nothing
        SearchView sv = (SearchView) toolbarMenu(s, R.id.toolbar).findItem(R.id.searchMenuItem).getActionView();
        sv.setQuery("read", false);
        tabs.getTabAt(0).select();
        for (int k = 0; k < 10; k++) { idle(); Thread.sleep(20); }
        assertNotNull(result("readme.txt"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.searchResults).getVisibility());
    }

    @Test
    public void typingAgainDropsTheLateResult() throws Exception {
        launch();
        SearchActivity s = openSearch();
        SearchView sv = (SearchView) toolbarMenu(s, R.id.toolbar).findItem(R.id.searchMenuItem).getActionView();
        synchronized (portal.store()) { // the server holds its answer while the user types again
            submit("notes");
            sv.setQuery("read", false);
            idle();
        }
        for (int k = 0; k < 150; k++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(5); }
        assertNull("late result dropped", result("notes.txt"));
        assertEquals("no spinner left", View.GONE, s.findViewById(R.id.searchProgress).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.searchRecent).getVisibility());
        synchronized (portal.store()) { // a new search sent while the answer to the one before is out
            submit("notes");
            submit("readme");
        }
        runUntilShown("readme.txt", () -> assertNull("answer to the older search shown", result("notes.txt"))); // whichever answer comes last
    }

    @Test
    public void refreshResults() throws Exception {
        launch();
        SearchActivity s = openSearch();
        submit("notes");
        waitFor("result", () -> result("notes.txt") != null);
        portal.store().putFile("alice", "Personal/notes-2.txt", "more\n");
        portal.refreshesFirst();
        // pull to refresh: the host calls the layout's listener
        SwipeRefreshLayout swipe = s.findViewById(R.id.searchResults);
        swipe.setRefreshing(true);
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor("new result", () -> result("notes-2.txt") != null && result("notes.txt") != null);
        waitFor("indicator off", () -> !swipe.isRefreshing());
        // the cached results, which came in after the refresh, are not shown over it
        idle();
        assertNotNull(result("notes-2.txt"));
    }

    @Test
    public void sortResults() throws Exception {
        launch();
        SearchActivity s = openSearch();
        submit(".txt");
        waitFor("results", () -> result("readme.txt") != null);
        assertEquals(java.util.Arrays.asList("notes.txt", "plan.txt", "readme.txt", "secret.txt"), resultNames());
        Shadows.shadowOf(s).clickMenuItem(R.id.action_sort);
        idle();
        SortDialog d = (SortDialog) s.getFragmentManager().findFragmentByTag(SortDialog.class.getSimpleName());
        d.getDialog().findViewById(R.id.sortBySize).performClick();
        d.getDialog().findViewById(R.id.sortDescending).performClick();
        d.getDialog().findViewById(R.id.sortDoneButton).performClick();
        waitFor("sorted by size, largest first", () -> resultNames().equals(java.util.Arrays.asList("readme.txt", "notes.txt", "plan.txt", "secret.txt")));
        assertEquals(1, portal.settings().getSortMethod());
        assertFalse(portal.settings().getSortOrder());
    }

    @Test
    public void firstPageAndEmptyResult() throws Exception {
        for (int i = 0; i < 205; i++) portal.store().putFile("alice", String.format("Personal/many/item%03d.log", i), "x");
        launch();
        openSearch();
        submit(".log");
        waitFor("results", () -> result("item000.log") != null);
        assertEquals(200, resultCount()); // one page of 200
        // the harmless mistake: a query that matches nothing
        submit("no-such-file");
        waitFor("no results", () -> noResultsText() != null);
        assertEquals("No results found", noResultsText());
        assertEquals(View.GONE, search.get().findViewById(R.id.searchResults).getVisibility());
    }

    @Test
    public void recentListKeepsFiveNewestFirst() throws Exception {
        launch();
        openSearch();
        for (String q : new String[] {"a", "b", "c", "d", "e", "f", "c"}) {
            submit(q);
            waitFor("searched " + q, () -> portal.settings().getRecentSearches() != null
                    && portal.settings().getRecentSearches().iterator().next().equals(q));
        }
        search.get().finish();
        openSearch();
        String[] shown = new String[recentList().getChildCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = recentText(i);
        assertArrayEquals(new String[] {"c", "f", "e", "d", "b"}, shown);
        // removing two in a row removes the right rows
        recentList().getChildAt(1).findViewById(R.id.searchRecentRemove).performClick();
        idle();
        recentList().getChildAt(2).findViewById(R.id.searchRecentRemove).performClick();
        idle();
        assertEquals("c", recentText(0));
        assertEquals("e", recentText(1));
        assertEquals("b", recentText(2));
        assertEquals(new java.util.ArrayList<>(java.util.Arrays.asList("c", "e", "b")), new java.util.ArrayList<>(portal.settings().getRecentSearches()));
    }

    @Test
    public void searchInFolderGoneFromServer() throws Exception {
        launch();
        browseTo("Personal", "docs");
        SearchActivity s = openSearch();
        portal.store().delete("alice", "Personal/docs");
        TabLayout tabs = s.findViewById(R.id.searchTabs);
        synchronized (portal.store()) { // the Cloud Drive tab tapped while the search in the current folder is out
            submit("readme");
            tabs.getTabAt(1).select();
        }
        runUntilShown("readme.txt", () -> assertNull("error of the older search shown", ShadowToast.getLatestToast()));
        assertEquals(View.GONE, s.findViewById(R.id.searchRecent).getVisibility());
        tabs.getTabAt(0).select(); // the latest search's own error shows
        waitFor("error shown", () -> ShadowToast.getLatestToast() != null && search.get().getString(R.string.destinationNotExists).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fileBrowserToastMessage)).getText().toString()));
        assertEquals(View.GONE, search.get().findViewById(R.id.searchProgress).getVisibility());
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.searchRecent).getVisibility()); // recent list beneath
    }

    @Test
    public void scopeFollowsTheBrowsedPlace() throws Exception {
        launch();
        browser.findViewById(R.id.fileBrowserNavigationSharedWithMe).performClick();
        waitFor("shared with me", () -> row(browser, R.id.fileBrowserTableRecyclerView, "project") != null);
        SearchActivity s = openSearch();
        SearchView sv = (SearchView) toolbarMenu(s, R.id.toolbar).findItem(R.id.searchMenuItem).getActionView();
        assertEquals("Search Shared with me", String.valueOf(sv.getQueryHint()));
        submit("proj");
        waitFor("shared folder found", () -> result("project") != null);
        s.finish();
        // no search in the backups
        browser.findViewById(R.id.fileBrowserNavigationBackups).performClick();
        waitFor("backups", () -> "backups".equals(browser.getSupportActionBar().getTitle() == null ? null
                : portal.registry().get(app.session.FolderState.class).getTitle()));
        waitFor("search hidden", () -> !toolbarMenu(browser, R.id.fileBrowserToolbar).findItem(R.id.action_search).isVisible());
    }
}
