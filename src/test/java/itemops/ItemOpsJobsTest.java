/*
 * Robolectric tests that drive the file browser screens against an in-process test portal and
 * check both the screen and the portal's store after each item operation: rename, delete, restore,
 * move, copy, offline, leaving shares and opening in another app. Each test stages data in the
 * store, opens folders through open(), works sheets, alert dialogs, selection menus and the folder
 * picker, and then polls with waitFor until the store, a toast or the rows show the outcome. The
 * main looper never runs by itself here, so helpers call idle, idleFor or settle after each tap.
 * Some steps hold the store's lock to keep the portal from answering until the test lets go.
 */
package itemops;

import static org.junit.Assert.*;
import static support.Ui.waitFor;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity;
import com.melterio.fileTransfer.FileTransferService;
import com.melterio.views.DeleteConfirmDialog2;
import com.melterio.views.LeaveSharedItemDialog;
import com.melterio.views.NameConflictDialog;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.LayoutDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/**
 * Activities, fragments and the main looper are simulated in the JVM, so every posted task runs
 * only when a helper idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemOpsJobsTest {
    /**
     * Started fresh for each test; its store is where tests stage files and shares and check what
     * the server did.
     */
    private TestPortal portal;
    /**
     * Set by open(); each call replaces it, so every helper works on the screen opened last.
     */
    private FileBrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        // Signing in here comes before any open(), which starts the app as a returning user.
        portal = TestPortal.start();
        portal.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        // Runs after failed tests too, so no portal outlives its test.
        portal.stop();
    }

    /** Starts the app from the launcher as a returning user, then taps the way down to folder. */
    private void open(String... folders) throws Exception {
        activity = support.Ui.open(folders);
    }

    /** The row whose name starts with name ("" = any row). */
    private View row(String name) {
        return row(activity, name);
    }

    /**
     * Static so the folder picker's screen can be searched the same way. Without a real window the
     * list has no children, so it is measured and laid out by hand first. The name matches as a
     * prefix: "readme" would match both "readme.txt" and "readme (1).txt", and the first bound
     * child wins. Because every string starts with "", an empty name returns any row, and null
     * means no list or no match yet, which lets waitFor keep polling.
     */
    static View row(android.app.Activity screen, String name) {
        RecyclerView rv = screen.findViewById(R.id.fileBrowserTableRecyclerView);
        if (rv == null) return null;
        // A fixed 1080 by 4000 px box: the tall height lets many rows bind as children in one
        // pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        try {
            rv.layout(0, 0, 1080, 4000);
        } catch (IndexOutOfBoundsException e) { // the list changed under the layout pass: look again later
            return null;
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.fileBrowserRowName);
            if (t != null && t.getText().toString().startsWith(name)) return rv.getChildAt(i);
        }
        return null;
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

    /** Opens the item sheet of a row and taps the action with that label. */
    private void sheetAction(String item, int label) throws Exception {
        // Waits for the row, taps its info button, waits until the sheet's dialog exists, then
        // finds the action by its exact label text.
        waitFor("row " + item, () -> row(item) != null);
        row(item).findViewById(R.id.fileBrowserRowInfo).performClick();
        waitFor("sheet", () -> sheet() != null && sheet().getDialog() != null);
        View v = findText(sheet().getDialog().getWindow().getDecorView(), activity.getString(label));
        assertNotNull("sheet action " + activity.getString(label), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the tasks the click posted, such as opening the dialog the action leads to.
        idle();
    }

    private DialogFragment sheet() {
        // The name conflict dialog is looked up under this same tag in other tests, so this can
        // also return that dialog.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName());
    }

    private AlertDialogFragment alert() {
        return alert(AlertDialogFragment.class);
    }

    /**
     * Alerts live in the framework fragment manager, tagged with the dialog's class name. A
     * fragment that is no longer added counts as null, so assertNull(alert()) holds once a dialog
     * is dismissed.
     */
    private AlertDialogFragment alert(Class<?> tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag.getName());
        return f instanceof AlertDialogFragment && f.isAdded() ? (AlertDialogFragment) f : null;
    }

    /** The main looper's tasks for about a second, with the server's answers coming in meanwhile. */
    private void settle() throws Exception {
        // Twenty rounds of 50 ms looper time and 20 ms real sleep: 1000 ms on the looper's clock
        // and about 400 ms of wall time for server threads to reply.
        for (int k = 0; k < 20; k++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
    }

    /** Selection mode is over: the row shows again without its checkbox. */
    private void waitForSelectionEnd(String name) throws Exception {
        // The checkbox is shown only while selection mode lasts, so waiting for it to hide lets
        // the next long click start a fresh selection.
        waitFor("selection ended", () -> row(name) != null && !((android.widget.CheckBox) row(name).findViewById(R.id.fileBrowserRowSelected)).isShown());
    }

    private void idle() {
        // Runs only tasks due now; the looper's clock does not move.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text comes from that view's message field; null
        // when no toast was shown since the last reset.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.fileBrowserToastMessage)).getText().toString();
    }

    /** The folder picker the file browser started: taps down to folder, taps Choose, hands the result back. */
    private void pickFolder(String... folders) throws Exception {
        // A one-element array lets the lambda store the intent it polls for.
        ShadowActivity.IntentForResult[] started = {null};
        // Each call takes the next recorded start-for-result, so the loop returns the first one
        // the browser made.
        waitFor("folder picker", () -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        // Built from the very intent the browser sent, and taken through create, start and resume.
        FolderBrowserActivity picker = Robolectric.buildActivity(FolderBrowserActivity.class, intent).setup().get();
        for (String f : folders) {
            waitFor("picker row " + f, () -> row(picker, f) != null);
            row(picker, f).performClick();
            // After a tap the folder is entered once the tapped name is gone and some row is
            // listed, meaning the child listing has loaded.
            waitFor("picker in " + f, () -> row(picker, f) == null && row(picker, "") != null);
        }
        picker.findViewById(R.id.folderBrowserChooseFolder).performClick();
        // Choose must finish the picker; otherwise no result exists to hand back.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result as RESULT_OK for the original request, as the framework
        // would on return.
        Shadows.shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        idle();
    }

    private void click(int buttonId) {
        // Acts on the dialog tagged with the base alert class only, then idles so the click's
        // effects run.
        alert().getView().findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void renameShowsToast() throws Exception {
        open("Personal");
        sheetAction("readme.txt", R.string.rename);
        waitFor("rename dialog", () -> alert() != null);
        View d = alert().getView();
        ((EditText) d.findViewById(R.id.inputText)).setText("hello.txt");
        d.findViewById(R.id.alertRightButton).performClick();
        // The store is checked first; the toast and the row change come from the reply, so they
        // are awaited after it.
        waitFor("renamed on the server", () -> portal.store().exists("alice", "Personal/hello.txt"));
        assertFalse(portal.store().exists("alice", "Personal/readme.txt"));
        waitFor("toast", () -> "The file was renamed to hello.txt".equals(toast()));
        waitFor("row renamed", () -> row("hello.txt") != null && row("readme.txt") == null);
    }

    @Test
    public void renameConflictAsksAgain() throws Exception {
        open("Personal");
        sheetAction("readme.txt", R.string.rename);
        waitFor("rename dialog", () -> alert() != null);
        ((EditText) alert().getView().findViewById(R.id.inputText)).setText("docs.txt");
        // The clash is staged after the dialog opens and before OK, so only the server's answer at
        // submit time can find it.
        portal.store().putFile("alice", "Personal/docs.txt", "taken\n");
        click(R.id.alertRightButton);
        // The same dialog comes back with its error visible, and the next assertion expects the
        // input reset to the old name.
        waitFor("rename input shown again", () -> alert() != null && alert().getView().findViewById(R.id.errorMsg).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.renameConflictMessage), ((TextView) alert().getView().findViewById(R.id.errorMsg)).getText().toString());
        assertEquals("readme.txt", ((EditText) alert().getView().findViewById(R.id.inputText)).getText().toString());
        // The existing file keeps its contents, so the rename overwrote nothing.
        assertEquals("taken\n", new String(portal.store().readFile("alice", "Personal/docs.txt")));
        assertTrue(portal.store().exists("alice", "Personal/readme.txt"));
    }

    @Test
    public void deleteAsksThenDeletes() throws Exception {
        open("Personal");
        sheetAction("readme.txt", R.string.delete);
        waitFor("confirm dialog", () -> alert(DeleteConfirmDialog2.class) != null);
        alert(DeleteConfirmDialog2.class).getView().findViewById(R.id.alertRightButton).performClick();
        // The store marks the item deleted instead of removing it, which the restore test relies
        // on.
        waitFor("deleted on the server", () -> portal.store().isDeleted("alice", "Personal/readme.txt"));
        waitFor("toast", () -> "The item readme.txt was deleted".equals(toast()));
        waitFor("row gone", () -> row("readme.txt") == null);
    }

    @Test
    public void restoreDeletedItem() throws Exception {
        // Two deleted items are staged: readme.txt, to be restored, and old.txt, for the failing
        // restore.
        portal.store().delete("alice", "Personal/readme.txt");
        portal.store().putFile("alice", "Personal/old.txt", "old\n");
        portal.store().delete("alice", "Personal/old.txt");
        open("Personal");
        // Going back to the root lets the next tap on Personal open it from the cached listing.
        activity.onBackPressed();
        waitFor("root rows", () -> row("Personal") != null);
        java.util.concurrent.CountDownLatch refresh = new java.util.concurrent.CountDownLatch(1);
        portal.store().holdNext.set(refresh); // the cached folder's refresh is answered after the deleted rows
        row("Personal").performClick();
        waitFor("cached rows", () -> row("docs") != null);
        // Switching on deleted items adds their rows while the held refresh is still unanswered.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_show_deleted);
        waitFor("deleted row shown", () -> row("readme.txt") != null);
        // Releasing the latch lets the earlier refresh answer, and settle lets that answer reach
        // the list.
        refresh.countDown();
        settle();
        // The deleted row must survive the late refresh.
        assertNotNull("the older listing replaced the deleted rows", row("readme.txt"));
        activity.onBackPressed();
        waitFor("root rows", () -> row("Personal") != null);
        // Holding the store's lock keeps the portal from answering, so any rows seen inside come
        // from the cache.
        synchronized (portal.store()) { // reopened from the cache alone
            row("Personal").performClick();
            waitFor("cached rows", () -> row("docs") != null);
            assertNotNull("the older listing cached", row("readme.txt"));
        }
        waitFor("deleted row", () -> row("readme.txt") != null);
        // A long click starts selection mode with this row selected.
        row("readme.txt").performLongClick();
        idle();
        // the overflow shows titles alone: a deleted item's reads as a restore
        assertEquals(activity.getString(R.string.restore), toolbarItem(R.id.deleteMultiple).getTitle().toString());
        // On a deleted item the delete action restores it.
        Shadows.shadowOf(activity).clickMenuItem(R.id.deleteMultiple);
        waitFor("restored on the server", () -> !portal.store().isDeleted("alice", "Personal/readme.txt"));
        waitFor("toast", () -> activity.getString(R.string.restoredFile).equals(toast()));
        // a restore that does not reach the server: its error shows, and no progress stays
        waitForSelectionEnd("old.txt");
        row("old.txt").performLongClick();
        idle();
        // The server stops after selection starts and before the restore is sent, so the request
        // cannot reach it.
        portal.server.stop();
        Shadows.shadowOf(activity).clickMenuItem(R.id.deleteMultiple);
        waitFor("error", () -> activity.getString(R.string.connectionTimeoutErrorMessage).equals(toast()));
        settle();
        // No progress dialog may be left behind after the failed restore.
        assertNull(activity.getFragmentManager().findFragmentByTag(com.melterio.views.ProgressDialog.class.getName()));
    }

    @Test
    public void moveIntoAnotherFolder() throws Exception {
        open("Personal");
        sheetAction("readme.txt", R.string.move);
        // The picker taps Personal and then docs before choosing.
        pickFolder("Personal", "docs");
        waitFor("moved on the server", () -> portal.store().exists("alice", "Personal/docs/readme.txt"));
        assertFalse(portal.store().exists("alice", "Personal/readme.txt"));
        waitFor("toast", () -> "readme.txt was moved to docs".equals(toast()));
    }

    @Test
    public void copyConflictKeepsBoth() throws Exception {
        // The copy's target name is already taken in docs, which raises the conflict dialog.
        portal.store().putFile("alice", "Personal/docs/readme.txt", "older\n");
        open("Personal");
        sheetAction("readme.txt", R.string.copy);
        pickFolder("Personal", "docs");
        waitFor("conflict dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName()) instanceof NameConflictDialog);
        NameConflictDialog d = (NameConflictDialog) activity.getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName());
        // Keeping both gives the copy a numbered name: readme.txt becomes readme (1).txt, and the
        // original file in docs is left alone.
        d.getDialog().findViewById(R.id.renameLayout).performClick();
        waitFor("copy kept under a new name", () -> portal.store().exists("alice", "Personal/docs/readme (1).txt"));
        assertEquals("older\n", new String(portal.store().readFile("alice", "Personal/docs/readme.txt")));
        assertTrue(portal.store().exists("alice", "Personal/readme.txt"));
        waitFor("toast", () -> "readme.txt was copied to docs".equals(toast()));
    }

    /** Selects the rows, copies or moves them (selection menu item) into the folder picked; returns the first conflict's dialog. */
    private NameConflictDialog transfer(int menuItem, String[] folder, String... names) throws Exception {
        // Every name must be listed before selecting. The first long click enters selection, plain
        // clicks add the rest, and the menu item starts the transfer. At least one conflict must
        // arise, or the final wait fails.
        for (String n : names) waitFor("row " + n, () -> row(n) != null);
        row(names[0]).performLongClick();
        idle();
        for (int i = 1; i < names.length; i++) row(names[i]).performClick();
        Shadows.shadowOf(activity).clickMenuItem(menuItem);
        pickFolder(folder);
        waitFor("conflict dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName()) instanceof NameConflictDialog);
        return (NameConflictDialog) activity.getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName());
    }

    /** Conflicts in a copy of several items: Skip goes on with the items after it; "apply to all" answers every conflict. */
    @Test
    public void copySeveralSkipsOrResolvesAll() throws Exception {
        // Three new files; only b.txt also exists in docs, so only b conflicts.
        for (String n : new String[]{"a", "b", "c"}) portal.store().putFile("alice", "Personal/" + n + ".txt", n + " new\n");
        portal.store().putFile("alice", "Personal/docs/b.txt", "b older\n");
        open("Personal");
        // Skipping b.txt still copies c.txt, the item after it.
        transfer(R.id.copyMultiple, new String[]{"Personal", "docs"}, "a.txt", "b.txt", "c.txt").getDialog().findViewById(R.id.skipLayout).performClick();
        waitFor("the item after the skipped one copied", () -> portal.store().exists("alice", "Personal/docs/c.txt"));
        assertEquals("b older\n", new String(portal.store().readFile("alice", "Personal/docs/b.txt")));
        // Waits for selection to end before the second round selects again.
        waitForSelectionEnd("a.txt");
        // Now all three names exist in docs, so every item conflicts.
        portal.store().putFile("alice", "Personal/docs/a.txt", "a older\n");
        portal.store().putFile("alice", "Personal/docs/c.txt", "c older\n");
        NameConflictDialog d = transfer(R.id.copyMultiple, new String[]{"Personal", "docs"}, "a.txt", "b.txt", "c.txt");
        // Ticking apply-to-all before replacing makes the one answer cover all three conflicts.
        d.getDialog().findViewById(R.id.applyToAllCheckbox).performClick();
        d.getDialog().findViewById(R.id.replaceLayout).performClick();
        // c.txt is the last to be copied, so once it holds the new text a.txt and b.txt are
        // checked directly.
        waitFor("every conflict replaced", () -> "c new\n".equals(new String(portal.store().readFile("alice", "Personal/docs/c.txt"))));
        assertEquals("a new\n", new String(portal.store().readFile("alice", "Personal/docs/a.txt")));
        assertEquals("b new\n", new String(portal.store().readFile("alice", "Personal/docs/b.txt")));
    }

    /** A move into the folder the items are in meets a name conflict; whatever the answer, they stay as they were. */
    @Test
    public void moveIntoItsOwnFolderKeepsTheItems() throws Exception {
        portal.store().putFile("alice", "Personal/a.txt", "a\n");
        open("Personal");
        for (int answer : new int[]{R.id.renameLayout, R.id.replaceLayout}) {
            // Cleared each round, so toast() is null unless this round showed one.
            ShadowToast.reset();
            // Both items are moved into the folder they already sit in, so each name conflicts
            // with itself.
            NameConflictDialog d = transfer(R.id.moveMultiple, new String[]{"Personal"}, "a.txt", "readme.txt");
            d.getDialog().findViewById(R.id.applyToAllCheckbox).performClick();
            d.getDialog().findViewById(answer).performClick();
            waitForSelectionEnd("a.txt");
            settle();
            assertNull("reported as moved", toast());
            assertEquals("a\n", new String(portal.store().readFile("alice", "Personal/a.txt")));
            // readme.txt still holds the text the portal starts with.
            assertEquals("Hello from the test portal\n", new String(portal.store().readFile("alice", "Personal/readme.txt")));
            assertFalse(portal.store().exists("alice", "Personal/a (1).txt"));
        }
    }

    /** Of two offline files moved, the one moved leaves its offline entry behind; the one skipped keeps its offline copy. */
    @Test
    public void moveSkippingAnItemKeepsItsOfflineCopy() throws Exception {
        // Offline copies are downloads, so they need the bound transfer service and free space.
        hostForDownloads();
        portal.store().putFile("alice", "Personal/k1.txt", "k1\n");
        portal.store().putFile("alice", "Personal/k2.txt", "k2\n");
        portal.store().putFile("alice", "Personal/docs/k2.txt", "k2 older\n");
        open("Personal");
        // Installed before the downloads start, so each one meets the directory race.
        foldersMadeMeanwhile();
        com.melterio.storage.OfflineItemsManager offline = portal.registry().get(com.melterio.storage.OfflineItemsManager.class);
        waitFor("rows", () -> row("k1.txt") != null && row("k2.txt") != null);
        row("k1.txt").performLongClick();
        idle();
        row("k2.txt").performClick();
        Shadows.shadowOf(activity).clickMenuItem(R.id.offlineMultiple);
        // Both entries must reach UPDATED, meaning the offline copies are stored.
        waitFor("both offline", () -> offline.getItems().size() == 2 && offline.getItems().stream().allMatch(i -> i.state == com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState.UPDATED));
        waitForSelectionEnd("k1.txt");
        row("k1.txt").performLongClick();
        idle();
        // With offline items selected, the offline action reads as a removal; going back leaves
        // selection mode.
        assertEquals(activity.getString(R.string.removeFromOffline), toolbarItem(R.id.offlineMultiple).getTitle().toString());
        activity.onBackPressed();
        waitForSelectionEnd("k1.txt");
        // Only k2.txt exists in docs, so only it conflicts and is skipped.
        transfer(R.id.moveMultiple, new String[]{"Personal", "docs"}, "k1.txt", "k2.txt").getDialog().findViewById(R.id.skipLayout).performClick();
        waitFor("task done", () -> "2 items were moved to docs".equals(toast()));
        assertTrue(portal.store().exists("alice", "Personal/docs/k1.txt"));
        assertEquals("k2\n", new String(portal.store().readFile("alice", "Personal/k2.txt")));
        // The skipped file stays in place, and its offline entry stays with it.
        assertTrue("skipped item's offline copy", offline.contains("Personal/k2.txt"));
        assertFalse("moved item's offline entry", offline.contains("Personal/k1.txt"));
    }

    @Test
    public void copyLockedFolderAsksItsPassphrase() throws Exception {
        // No folders: the root, where Vault is listed.
        open();
        sheetAction("Vault", R.string.copy);
        pickFolder("Personal", "docs");
        waitFor("passphrase prompt", () -> alert() != null);
        ((EditText) alert().getView().findViewById(R.id.inputText)).setText("open sesame");
        click(R.id.alertRightButton);
        waitFor("copied on the server", () -> portal.store().exists("alice", "Personal/docs/Vault/secret.txt"));
        assertEquals("protected\n", new String(portal.store().readFile("alice", "Personal/docs/Vault/secret.txt")));
    }

    /** Each download finds its folder missing on the device, and another download makes it before this one's mkdirs. */
    private void foldersMadeMeanwhile() throws Exception {
        // Swaps the first file system's fileProvider field for a dynamic proxy over the same
        // object, found by reflection. Calls pass through unchanged except getFile, whose result
        // is wrapped so its parent folder reports missing on the first exists() call and is
        // created at that same moment. Code that checks a folder and then makes it thus finds it
        // already there. A NoSuchFieldException ends the test if the field is absent.
        storage.file.BaseFileSystem files = portal.registry().get(storage.file.FileSystemManager.class).getFileSystem(0);
        java.lang.reflect.Field storage = storage.file.BaseFileSystem.class.getDeclaredField("fileProvider");
        storage.setAccessible(true);
        Object real = storage.get(files);
        // The proxy implements only FileStorage, so the field must be typed by that interface for
        // the set to succeed.
        storage.set(files, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{app.transport.FileStorage.class}, (proxy, method, args) -> {
            Object result = method.invoke(real, args);
            return !method.getName().equals("getFile") ? result : new java.io.File(((java.io.File) result).getPath()) {
                @Override
                public java.io.File getParentFile() {
                    return new java.io.File(getParent()) {
                        boolean looked;

                        @Override
                        public boolean exists() {
                            // Each parent object answers falsely once; getParentFile builds a new
                            // one on every call, so each fresh check repeats the race.
                            if (looked) return super.exists();
                            looked = true;
                            mkdirs();
                            return false;
                        }
                    };
                }
            };
        }));
    }

    private android.view.MenuItem toolbarItem(int id) {
        // Reads the menu from the screen's toolbar, whose items show titles and visibility.
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.fileBrowserToolbar)).getMenu().findItem(id);
    }

    private boolean leaveInMenu() {
        // Without the idle the rebuilt menu is not yet applied, and isVisible would read the old
        // state.
        activity.invalidateOptionsMenu(); // as the overflow menu opens
        idle();
        return toolbarItem(R.id.action_leave_shared).isVisible();
    }

    /** The keys of the folders shared with alice, read under the store's lock, as the server changes them. */
    private java.util.List<String> sharesWithAlice() {
        synchronized (portal.store()) {
            // Keys have the form owner/path, as in the list expected after leaving the inner
            // share.
            return portal.store().shares.stream().filter(x -> x.invitee.equals("alice")).map(x -> x.nodeKey).collect(java.util.stream.Collectors.toList());
        }
    }

    /** A collaborator leaves a shared folder; its owner is offered no leave, in the folder's sheet or inside it. */
    @Test
    public void leaveSharedFolder() throws Exception {
        // The signed-in user owns docs and shares it, so as owner must not see a leave action.
        portal.store().share("alice", "Personal/docs", "bob", "ReadWrite");
        open("Personal");
        waitFor("row docs", () -> row("docs") != null);
        row("docs").findViewById(R.id.fileBrowserRowInfo).performClick();
        waitFor("sheet", () -> sheet() != null && sheet().getDialog() != null);
        assertNull(findText(sheet().getDialog().getWindow().getDecorView(), activity.getString(R.string.leaveSharedFolderAction)));
        open("Personal", "docs");
        assertFalse(leaveInMenu());
        // A folder shared with the signed-in user offers leave from its own menu.
        open("SharedWithMe", "project");
        assertTrue(leaveInMenu());
        // a share inside another one, left, ends alone
        portal.store().putFile("bob", "Personal/project/notes/a.txt", "a\n");
        portal.store().share("bob", "Personal/project/notes", "alice", "ReadWrite");
        open("SharedWithMe", "notes");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_leave_shared);
        waitFor("leave dialog", () -> alert(LeaveSharedItemDialog.class) != null);
        alert(LeaveSharedItemDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        // Leaving the inner share ends only it; the outer project share remains.
        waitFor("inner share left on the server", () -> sharesWithAlice().equals(java.util.Arrays.asList("bob/Personal/project")));
        // left from inside a subfolder of the share, the whole share ends
        open("SharedWithMe", "project", "notes");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_leave_shared);
        waitFor("leave dialog", () -> alert(LeaveSharedItemDialog.class) != null);
        alert(LeaveSharedItemDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("share left on the server", () -> sharesWithAlice().isEmpty());
        // and from its sheet in the shared list
        portal.store().share("bob", "Personal/project", "alice", "ReadWrite");
        open("SharedWithMe");
        sheetAction("project", R.string.leaveSharedFolderAction);
        waitFor("leave dialog", () -> alert(LeaveSharedItemDialog.class) != null);
        alert(LeaveSharedItemDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("share left on the server", () -> sharesWithAlice().isEmpty());
        waitFor("list reloaded", () -> row("project") == null);
        // Leaving ends only the share; the owner's files stay.
        assertTrue(portal.store().exists("bob", "Personal/project/plan.txt"));
    }

    /** The host parts of a download: the transfer service the app binds, free space, and another app that views files. */
    private FileTransferService hostForDownloads() {
        // Binding the service's own binder to its component name makes the app's bindService reach
        // it directly.
        android.app.Application app = RuntimeEnvironment.getApplication();
        FileTransferService service = Robolectric.setupService(FileTransferService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), service.onBind(null));
        // Registers "/" with 1000000 blocks in total and 900000 free and available, so checks for
        // room succeed.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 900000, 900000);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A wildcard type is valid; the catch only meets the checked exception.
        try { filter.addDataType("*/*"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        return service;
    }

    private Intent nextView() {
        // Drains started activities until a VIEW intent turns up; any other starts are dropped.
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i;
    }

    /** Taps "Open in" on the file's sheet; returns the VIEW intent that hands the downloaded file to another app. */
    private Intent openIn(String item) throws Exception {
        sheetAction(item, R.string.openIn);
        // A one-element array keeps the loop's result for the caller.
        Intent[] view = {null};
        // the looper's clock runs with the wall clock here: a small file arrives before the 500 ms progress dialog
        for (long end = System.currentTimeMillis() + 20000; (view[0] = nextView()) == null && System.currentTimeMillis() < end; Thread.sleep(10))
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNotNull("file handed to another app", view[0]);
        return view[0];
    }

    @Test
    public void openInAnotherApp() throws Exception {
        hostForDownloads();
        open("Personal");
        Intent[] view = {openIn("readme.txt")};
        // The file goes out through the app's own file provider authority.
        assertEquals("com.pt.melterio.fileProvider", view[0].getData().getAuthority());
        assertEquals("text/plain", view[0].getType());
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(view[0].getData())) {
            // 27 is the length of the expected text, newline included.
            assertEquals("Hello from the test portal\n", support.Ui.readAll(in, 27));
        }
        // the owner has meanwhile narrowed the share to preview only: the refusal shows, and no file is handed on
        open("SharedWithMe", "project");
        synchronized (portal.store()) {
            // Every share in the store is narrowed at once, under the lock the server also uses.
            for (portal.Store.Share share : portal.store().shares) share.access = "PreviewOnly";
        }
        sheetAction("plan.txt", R.string.openIn);
        waitFor("error", () -> "NETWORK_ERROR".equals(toast()));
        settle();
        // After the refusal, nothing may be handed on.
        assertNull(nextView());
    }

    /** Wrapped by the MDM (system property com.mobileiron.wrapped): the file goes out under the MDM file provider's authority. */
    @Test
    public void openInAnotherAppWhenWrapped() throws Exception {
        hostForDownloads();
        open("Personal");
        // Set after open(), so only the open-in step runs wrapped; the finally clears it for later
        // tests.
        System.setProperty("com.mobileiron.wrapped", "true");
        try {
            Intent view = openIn("readme.txt");
            assertEquals("com.pt.melterio.mdmFileProvider", view.getData().getAuthority());
            try (java.io.InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
                assertEquals("Hello from the test portal\n", support.Ui.readAll(in, 27));
            }
        } finally {
            System.clearProperty("com.mobileiron.wrapped");
        }
    }

    @Test
    public void cancelRunningDownload() throws Exception {
        hostForDownloads();
        open("Personal");
        // While the lock is held the server cannot reply, so one second on the looper passes the
        // 500 ms delay and the progress dialog shows.
        synchronized (portal.store()) { // the server holds its answer: the 500 ms progress dialog shows
            sheetAction("readme.txt", R.string.openIn);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // The progress dialog is found by this fixed tag, not by its class name.
            android.app.DialogFragment progress = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("ProgressDialog");
            assertNotNull("progress shown", progress);
            progress.getDialog().cancel(); // back, or a tap outside
            idle();
            assertFalse("progress closed", progress.isAdded());
        }
        // the download's late end finds it canceled: nothing is opened
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertNull(nextView());
    }

    /** Rename rules: a bad character blocks OK; a dropped or changed extension asks first (cancel sends nothing). */
    @Test
    public void renameChecksNameAndExtension() throws Exception {
        open("Personal");
        sheetAction("readme.txt", R.string.rename);
        waitFor("rename dialog", () -> alert() != null);
        EditText input = alert().getView().findViewById(R.id.inputText);
        input.setText("a/b.txt"); // the harmless mistake
        // The check runs as the text changes: OK is disabled and the error shows with no tap.
        assertFalse(alert().getView().findViewById(R.id.alertRightButton).isEnabled());
        assertEquals(activity.getString(R.string.invalidFileName), ((TextView) alert().getView().findViewById(R.id.errorMsg)).getText().toString());
        // Dropping the extension leads to a prompt instead of a rename.
        input.setText("readme");
        click(R.id.alertRightButton);
        // The prompt is told apart from the input dialog by its message view.
        waitFor("extension prompt", () -> alert() != null && alert().getView().findViewById(R.id.alertMessage) != null);
        assertEquals(activity.getString(R.string.removedFileExtension), ((TextView) alert().getView().findViewById(R.id.alertMessage)).getText().toString());
        // The left button cancels, and no dialog stays open.
        click(R.id.alertLeftButton);
        assertNull(alert());
        sheetAction("readme.txt", R.string.rename);
        waitFor("rename dialog", () -> alert() != null);
        ((EditText) alert().getView().findViewById(R.id.inputText)).setText("readme.md");
        click(R.id.alertRightButton);
        // The extension change prompt has no input field, unlike the rename dialog.
        waitFor("change prompt", () -> alert() != null && alert().getView().findViewById(R.id.inputText) == null);
        assertEquals(String.format(activity.getString(R.string.changedFileExtension), "md"),
                ((TextView) alert().getView().findViewById(R.id.alertMessage)).getText().toString());
        // Confirming the new extension sends the rename.
        click(R.id.alertRightButton);
        waitFor("renamed on the server", () -> portal.store().exists("alice", "Personal/readme.md"));
        assertFalse(portal.store().exists("alice", "Personal/readme"));
    }
}
