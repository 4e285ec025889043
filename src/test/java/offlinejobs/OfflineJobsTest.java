/*
 * Robolectric tests of offline files from the browser's item sheet and on the offline files
 * screen. They cover the row's offline icon, encrypted storage on disk, the screen's list, opening
 * through a content URI in another app, sorting by size, removal, and updating on demand. Each
 * test starts from makeReadmeOffline, so one offline item in UPDATED state exists before its own
 * steps.
 */
package offlinejobs;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import pt.ptempresas.android.dvirtual360.R;

/** Offline file jobs on the file browser's item sheet and the offline files screen. */
public class OfflineJobsTest extends OfflineBase {
    @Test
    public void makeAvailableOfflineFromTheSheet() throws Exception {
        makeReadmeOffline();
        // The only offline item; its href must end with the file's path.
        OfflineItemsManager.OfflineItem item = offline().getItems().get(0);
        assertTrue(item.sharedItem.href, item.sharedItem.href.endsWith("Personal/readme.txt"));
        // Settles so the row is bound again and shows the offline icon.
        settle();
        // the offline icon on the row
        assertEquals(View.VISIBLE, row(R.id.fileBrowserTableRecyclerView, "readme.txt").findViewById(R.id.fileBrowserAvailableOffline).getVisibility());
    }

    @Test
    public void offlineCopyIsStoredEncrypted() throws Exception {
        makeReadmeOffline();
        String plain = new String(portal.store().readFile("alice", "Personal/readme.txt"), "UTF-8");
        assertEquals(plain, localCopy("Personal/readme.txt"));
        java.io.File raw = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "cloudFiles/Personal/readme.txt");
        assertTrue(raw.getPath(), raw.exists());
        // ISO-8859-1 maps every byte to one character, so raw bytes decode without loss and the
        // plain text must not appear among them.
        assertFalse(new String(java.nio.file.Files.readAllBytes(raw.toPath()), "ISO-8859-1").contains(plain));
    }

    @Test
    public void offlineScreenListsTheOfflineFiles() throws Exception {
        makeReadmeOffline();
        openOfflineScreen();
        // One row, the empty-state view hidden, and no warning icon for an up-to-date item.
        assertEquals("[readme.txt]", rows(R.id.offlineItemsRecyclerView).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.offline_access_no_files).getVisibility());
        assertEquals(View.GONE, row(R.id.offlineItemsRecyclerView, "readme.txt").findViewById(R.id.fileWarningIcon).getVisibility());
    }

    @Test
    public void openAnOfflineFileInAnotherApp() throws Exception {
        // Installed first so the tap on the row resolves to an activity.
        installViewer();
        makeReadmeOffline();
        openOfflineScreen();
        row(R.id.offlineItemsRecyclerView, "readme.txt").performClick();
        // A one-element array lets the lambda keep the Intent it finds, because
        // getNextStartedActivity consumes each recorded Intent.
        Intent[] next = {null};
        waitFor("viewer started", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("content://com.pt.melterio.fileProvider/cloud_folders/Personal/readme.txt", next[0].getData().toString());
        assertTrue((next[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the viewer reads the decrypted file through the file provider
        byte[] expected = portal.store().readFile("alice", "Personal/readme.txt");
        // The content resolver opens the URI through the file provider, which is expected to
        // return the server's plain text.
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(next[0].getData())) {
            assertEquals(new String(expected, "UTF-8"), support.Ui.readAll(in, expected.length));
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sortOfflineFilesBySize() throws Exception {
        // Added on the server before browsing and longer than readme.txt, so sorting by size
        // descending puts it first.
        portal.store().putFile("alice", "Personal/zeta.txt", "a much longer file than the readme, so it sorts by size first");
        makeReadmeOffline();
        int list = R.id.fileBrowserTableRecyclerView;
        waitFor("zeta row", () -> rows(list).contains("zeta.txt"));
        row(list, "zeta.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        settle();
        ((android.widget.Switch) sheet().getDialog().findViewById(R.id.offline_switch)).performClick();
        sheet().getDialog().cancel();
        // Waits until both items exist and zeta.txt is up to date.
        waitFor("both downloaded", () -> offline().getItems().size() == 2 && offline().isUpdated("Personal/zeta.txt"));
        openOfflineScreen();
        // Before sorting, readme.txt comes before zeta.txt.
        assertEquals("[readme.txt, zeta.txt]", rows(R.id.offlineItemsRecyclerView).toString());
        // its Sort picture is not the browser's tinted one
        android.graphics.drawable.Drawable sort = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort).getIcon();
        // drawnPixel samples the rendered icon, which needs the native graphics mode set on this
        // test.
        assertNotEquals(activity.getResources().getColor(R.color.iconsColor), support.Ui.drawnPixel(sort));
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_sort);
        settle();
        // The sort dialog is found by its tag in the framework fragment manager.
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SortDialog");
        ((android.widget.RadioButton) d.getDialog().findViewById(R.id.sortBySize)).setChecked(true);
        ((android.widget.RadioButton) d.getDialog().findViewById(R.id.sortDescending)).setChecked(true);
        d.getDialog().findViewById(R.id.sortDoneButton).performClick();
        settle();
        assertEquals("[zeta.txt, readme.txt]", rows(R.id.offlineItemsRecyclerView).toString());
    }

    @Test
    public void removeFromOfflineOnTheOfflineScreen() throws Exception {
        makeReadmeOffline();
        openOfflineScreen();
        // The info button on the offline screen's row opens the same item sheet, with the switch
        // on.
        row(R.id.offlineItemsRecyclerView, "readme.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        settle();
        android.widget.Switch sw = sheet().getDialog().findViewById(R.id.offline_switch);
        assertTrue(sw.isChecked());
        sw.performClick();
        sheet().getDialog().cancel();
        settle();
        // Checked right after settling, with no polling.
        assertTrue(offline().getItems().isEmpty());
        assertEquals("[]", rows(R.id.offlineItemsRecyclerView).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_access_no_files).getVisibility());
        assertTrue(portal.store().exists("alice", "Personal/readme.txt"));
        // the local copy is gone from the disk
        assertFalse(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "cloudFiles/Personal/readme.txt").exists());
    }

    @Test
    public void updateNowFetchesTheServersNewContent() throws Exception {
        makeReadmeOffline();
        editOnServer("Personal/readme.txt", "edited on the web");
        openOfflineScreen();
        row(R.id.offlineItemsRecyclerView, "readme.txt").findViewById(R.id.fileBrowserRowInfo).performClick();
        settle();
        // The sheet of an item whose server copy changed is expected to show the update row.
        View update = sheet().getDialog().findViewById(R.id.offline_update_layout);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        waitFor("updated copy", () -> {
            try { return localCopy("Personal/readme.txt").equals("edited on the web"); } catch (Exception e) { return false; }
        });
        // Both the isUpdated check and the item state must show the item as up to date.
        waitFor("state", () -> offline().isUpdated("Personal/readme.txt") && offline().getItems().get(0).state == OfflineItemState.UPDATED);
    }
}
