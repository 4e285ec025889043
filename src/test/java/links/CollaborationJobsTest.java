/*
 * Drives the collaboration screen of a browser item under Robolectric against an in-process test
 * portal, and checks both what the screen shows and what the portal's store holds afterwards. Each
 * test starts a fresh portal seeded with a photos folder and a docs folder already shared
 * read-only with a second user, signs in as the owner, and reaches the screen through the item
 * sheet's Collaborators action. Helpers wrap the repeated steps: opening the screen, searching,
 * opening a collaborator's editor, finding a dialog and sending. Changes stay on the screen until
 * send is pressed, so tests check the store before and after send.
 */
package links;

import static support.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.fileBrowser.FileBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import portal.PortalServer;
import portal.Store;
import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Collaboration jobs: who an item is shared with, search, invite, edit, resend, remove, options, save, leave. */
@RunWith(RobolectricTestRunner.class)
public class CollaborationJobsTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no share or session carries over between
     * tests.
     */
    private TestPortal portal;
    /**
     * Set by collaborate and replaced on each call; search, send, edit and dialog all act on it,
     * so collaborate must run before any of them.
     */
    private CollaborationActivity screen;
    /**
     * The shared-with recycler view of the current screen, where rows are looked up by their
     * visible text.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Seeding runs inside start, so the docs share exists before the first request and gives
        // every docs test one read-only collaborator row.
        portal = TestPortal.start(s -> {
            PortalServer.seed(s);
            s.mkdirs("alice", "Personal/photos");
            s.share("alice", "Personal/docs", "bob", "ReadOnly");
        });
        // Signing in after start makes the owner the user behind every later browser and
        // collaboration request.
        portal.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Returns a new list of the store's shares whose node key is the owner's prefix plus path, so
     * "Personal/docs" matches only "alice/Personal/docs"; it is empty when nothing is shared, and
     * callers may keep it after the lock is released.
     */
    private List<Store.Share> shares(String path) {
        List<Store.Share> l = new ArrayList<>();
        synchronized (portal.store()) { // as the server changes them
            for (Store.Share s : portal.store().shares) if (s.nodeKey.equals("alice/" + path)) l.add(s);
        }
        return l;
    }

    /** Item sheet -> Collaborators -> the collaboration screen with its share loaded. */
    private void collaborate(String item) throws Exception {
        collaborate(item, false);
    }

    private void collaborate(String item, boolean fromSharedByMe) throws Exception {
        // With fromSharedByMe the item is reached from the browser root through the shared-by-me
        // listing instead of the Personal folder.
        FileBrowserActivity browser = fromSharedByMe ? open() : open("Personal");
        if (fromSharedByMe) sharedByMe(browser, item);
        Intent i = sheetAction(browser, item, R.string.collaborators);
        screen = launch(CollaborationActivity.class, i);
        list = screen.findViewById(R.id.shared_with_recycler_view);
        // The owner's row appears only once the share has loaded, so it marks the screen as ready;
        // tests that need other rows still wait for those separately.
        waitFor("owner row", () -> row(list, "Alice Test") != null);
    }

    private View root() {
        return screen.findViewById(android.R.id.content);
    }

    /** Taps the search row and types text into the search field; waits for the 700 ms search to answer. */
    private void search(String text) throws Exception {
        // The search field shows only after the placeholder search row in the list's first child
        // takes focus; clearing focus first makes requestFocus a real focus change even if the row
        // already had it.
        if (screen.findViewById(R.id.searchTextFrame).getVisibility() != View.VISIBLE) {
            View dummy = child(list, 0).findViewById(R.id.dummySearchCollaborator);
            dummy.clearFocus();
            dummy.requestFocus();
            idle();
        }
        // Fails here, before typing, if the placeholder did not reveal the search field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchTextFrame).getVisibility());
        ((EditText) screen.findViewById(R.id.searchCollaborator)).setText(text);
        // Advancing the main looper 750 ms, just past the 700 ms delay, lets the queued search
        // run; a plain idle would leave it waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(750)); // the typing pause
        // The progress bar going back to GONE is taken as the sign that the results are in the
        // list.
        waitFor("search answered", () -> screen.findViewById(R.id.collaborationProgressBar).getVisibility() == View.GONE);
    }

    private void send() throws Exception {
        // Tests read the store right after send, so the screen finishing is used as the point
        // where the server has taken the changes.
        screen.findViewById(R.id.sendInvitation).performClick();
        waitFor("screen closes", screen::isFinishing);
    }

    /** Taps a collaborator row: the editor opens over the list. */
    private View edit(String name) throws Exception {
        waitFor("row " + name, () -> row(list, name) != null);
        // The tap goes to the row's inner layout view, not to the row itself.
        row(list, name).findViewById(R.id.collaboratorLayoutRowView).performClick();
        idle();
        // Finding the remove button inside the collaboration frame proves the editor has replaced
        // the list there.
        View editor = screen.findViewById(R.id.collaboration_frame).findViewById(R.id.remove_collaborator);
        assertNotNull("editor open", editor);
        // The editor's root is taken as the back button's parent, so callers can look up the
        // editor's own views in it.
        return (View) screen.findViewById(R.id.editCollaborationBackButton).getParent();
    }

    private android.app.DialogFragment dialog(Class<?> type) {
        // Dialogs are added with their class's full name as tag; the result is null when no such
        // dialog was added.
        return (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag(type.getName());
    }

    private static void idle() {
        // Runs what is already queued on the main looper without moving the clock, unlike the 750
        // ms advance in search.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showShares() throws Exception {
        // Expects the owner row, the collaborator row with read-only access, the shared-with
        // header and the team-project option row.
        collaborate("docs");
        waitFor("bob's row", () -> row(list, "Bob Test") != null);
        View bob = row(list, "Bob Test");
        assertEquals(screen.getString(R.string.accessModeReadOnly), text(bob, R.id.shareAccessMode));
        assertNotNull(row(list, screen.getString(R.string.shared_with)));
        assertNotNull(row(list, screen.getString(R.string.this_is_a_team_project)));
        // nothing changed: back closes the screen without asking
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchInviteAndSend() throws Exception {
        collaborate("photos");
        search("bo");
        View bob = row(list, "Bob Test");
        assertNotNull("bob found", bob);
        // While results show, the owner's own row is absent from the list.
        assertNull("self left out", row(list, "Alice Test"));
        bob.performClick(); // pre-verified by the server, then a pending row
        // The picked user now sits under the newly-added header, yet the store stays empty until
        // send.
        waitFor("pending row", () -> row(list, screen.getString(R.string.newly_added)) != null && row(list, "Bob Test") != null);
        assertTrue(shares("Personal/photos").isEmpty());
        send();
        List<Store.Share> s = shares("Personal/photos");
        assertEquals(1, s.size());
        assertEquals("bob", s.get(0).invitee);
        // A user picked from search gets read/write by default, while an address added by mail
        // gets read-only, as inviteByMail checks.
        assertEquals("ReadWrite", s.get(0).access);
        assertEquals(String.format(screen.getString(R.string.invitationSentToName), "Bob Test"), toast());
    }

    @Test
    public void inviteByMail() throws Exception {
        collaborate("photos");
        search("carol@example.com");
        // Typing a full address shows the add-by-mail panel instead of user results.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.collaborator_email_layout).getVisibility());
        screen.findViewById(R.id.add_by_mail_btn).performClick();
        waitFor("pending row", () -> row(list, "carol@example.com") != null);
        send();
        List<Store.Share> s = shares("Personal/photos");
        assertEquals(1, s.size());
        assertEquals("carol@example.com", s.get(0).invitee);
        // An outside address is stored as the invitee itself, with kind "external".
        assertEquals("external", s.get(0).inviteeType);
        assertEquals("ReadOnly", s.get(0).access);
    }

    @Test
    public void editCollaboratorAccess() throws Exception {
        collaborate("docs");
        waitFor("bob's row", () -> row(list, "Bob Test") != null);
        View editor = edit("Bob Test");
        // The access switch opens a popup; popupPick chooses read/write from it.
        editor.findViewById(R.id.access_mode_switch).performClick();
        popupPick(screen.getString(R.string.accessModeReadWrite));
        assertEquals(screen.getString(R.string.accessModeReadWrite), text(editor, R.id.edit_access_mode_txt));
        editor.findViewById(R.id.editCollaborationBackButton).performClick();
        idle();
        // Full alpha on the send button is the screen's sign that a change is pending; the store
        // still says ReadOnly until send.
        assertEquals(1f, screen.findViewById(R.id.sendInvitation).getAlpha(), 0f); // send enabled
        assertEquals("ReadOnly", shares("Personal/docs").get(0).access);
        send();
        assertEquals("ReadWrite", shares("Personal/docs").get(0).access);
    }

    @Test
    public void resendInvitation() throws Exception {
        collaborate("docs");
        waitFor("bob's row", () -> row(list, "Bob Test") != null);
        View editor = edit("Bob Test");
        editor.findViewById(R.id.resend_invitation).performClick();
        // Resending acts at once, without send: the share's resent counter goes from 0 to 1.
        waitFor("resent", () -> shares("Personal/docs").get(0).resent == 1);
        // The progress dialog counts as gone whether it was never added or has since been removed.
        waitFor("sending dialog gone", () -> dialog(com.melterio.views.ProgressDialog.class) == null
                || !dialog(com.melterio.views.ProgressDialog.class).isAdded());
    }

    @Test
    public void removeCollaborator() throws Exception {
        collaborate("docs", true); // from the shared-by-me list, which the item then leaves
        waitFor("bob's row", () -> row(list, "Bob Test") != null);
        edit("Bob Test").findViewById(R.id.remove_collaborator).performClick();
        idle();
        // The right button of the confirm dialog confirms the removal.
        dialog(com.melterio.views.RemoveCollaboratorDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("row removed", () -> row(list, "Bob Test") == null);
        // The row is gone from the list, but the share stays in the store until send.
        assertEquals(1, shares("Personal/docs").size());
        send();
        assertTrue(shares("Personal/docs").isEmpty());
        // With the last collaborator removed, send reports the item as unshared.
        assertEquals(screen.getString(R.string.itemUnshared), toast());
    }

    @Test
    public void removeAllCollaborators() throws Exception {
        // An outside share added to the store before the screen opens makes it load with two
        // collaborator rows.
        portal.store().share("alice", "Personal/docs", "carol@example.com", "ReadOnly");
        collaborate("docs");
        waitFor("rows", () -> row(list, "Bob Test") != null && row(list, "carol@example.com") != null);
        tap(list, screen.getString(R.string.remove_all_collaborators));
        dialog(com.melterio.views.RemoveAllCollaboratorsDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("rows removed", () -> row(list, "Bob Test") == null && row(list, "carol@example.com") == null);
        send();
        assertTrue(shares("Personal/docs").isEmpty());
    }

    @Test
    public void sharingOptionsAndLeaveWithoutSaving() throws Exception {
        collaborate("docs");
        View team = row(list, screen.getString(R.string.this_is_a_team_project));
        Switch sw = team.findViewById(R.id.sharing_option_switch);
        // The team-project option starts off for the seeded share.
        assertFalse(sw.isChecked());
        sw.performClick();
        // back after a change asks first; "yes" leaves without saving
        screen.onBackPressed();
        idle();
        dialog(com.melterio.views.ExitWithoutSaveDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("screen closes", screen::isFinishing);
        // Leaving without saving keeps the item not shareable on the server.
        assertFalse(portal.remote().getItemPermissions("Personal/docs").isShareable());

        // again, and this time send
        collaborate("docs");
        ((Switch) row(list, screen.getString(R.string.this_is_a_team_project)).findViewById(R.id.sharing_option_switch)).performClick();
        send();
        // After send the switch is saved and the item reports shareable.
        assertTrue(portal.remote().getItemPermissions("Personal/docs").isShareable());
        // Saving the switch must leave the item's commentable flag set.
        assertTrue("allow reshare kept", portal.remote().getItemPermissions("Personal/docs").isCommentable());
    }

    /** A collaborator the owner lets reshare sees who has the item, and leaves the share from there. */
    @Test
    public void collaboratorLeavesTheShare() throws Exception {
        // Signing in as the collaborator replaces the owner's session; the shared folder is
        // reached from the shared-with-me listing.
        portal.signIn("bob", "bob123");
        FileBrowserActivity browser = open("SharedWithMe");
        waitFor("row docs", () -> row(browser.findViewById(R.id.fileBrowserTableRecyclerView), "docs") != null);
        screen = launch(CollaborationActivity.class, sheetAction(browser, "docs", R.string.collaborators));
        list = screen.findViewById(R.id.shared_with_recycler_view);
        waitFor("owner row", () -> row(list, "Alice Test") != null);
        // A collaborator gets no remove-all row.
        assertNull("only the owner removes all", row(list, screen.getString(R.string.remove_all_collaborators)));
        // The leave row shows its text upper-cased, so the lookup upper-cases the string too.
        tap(list, screen.getString(R.string.leaveSharedFolderAction).toUpperCase());
        idle();
        dialog(com.melterio.views.LeaveSharedItemDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        // Leaving removes the share from the store at once, with no send step.
        waitFor("share left on the server", () -> shares("Personal/docs").isEmpty());
    }

    @Test
    public void inviteRules() throws Exception {
        collaborate("docs");
        waitFor("bob's row", () -> row(list, "Bob Test") != null);
        // The owner gets the remove-all row but no leave row.
        assertNotNull("owner may remove all", row(list, screen.getString(R.string.remove_all_collaborators)));
        assertNull("owner can't leave", row(list, screen.getString(R.string.leaveSharedFolderAction).toUpperCase()));
        // inviting bob again: told he is there already, the screen stays
        search("bo");
        // Picking an existing collaborator again only shows a toast and adds nothing.
        row(list, "Bob Test").performClick();
        waitFor("duplicate told", () -> screen.getString(R.string.collaboratorExists).equals(toast()));
        assertFalse(screen.isFinishing());
        // no match and no address: the no-match panel
        search("zzz");
        // A search with no user match and no address shows the no-match panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_match_layout).getVisibility());
        // a group has no address: it is added, told it gets no invitation
        ((android.support.design.widget.TabLayout) screen.findViewById(R.id.searchTabs)).getTabAt(1).select();
        // Tab 1 searches groups, and tab 0 is selected again below to search users and addresses.
        search("Eng");
        row(list, "Engineering").performClick();
        waitFor("group told", () -> screen.getString(R.string.invitationNotSentToGroup).equals(toast()));
        // The group row stays in the list even though no invitation is sent to it.
        assertNotNull(row(list, "Engineering"));
        // one's own address: the server's policy allows no access, nothing is added
        ((android.support.design.widget.TabLayout) screen.findViewById(R.id.searchTabs)).getTabAt(0).select();
        search("alice@portal.test");
        screen.findViewById(R.id.add_by_mail_btn).performClick();
        // Adding the owner's own address is refused with the policy toast, and no row is added.
        waitFor("policy told", () -> screen.getString(R.string.ourPolicyDoensNotAllow).equals(toast()));
        screen.onBackPressed(); // leaves the search
        send();
        List<Store.Share> s = shares("Personal/docs");
        // Two shares: the seeded one and the group, which the test expects at index 1, after the
        // existing share.
        assertEquals(2, s.size());
        assertEquals("Engineering", s.get(1).invitee);
        assertEquals("group", s.get(1).inviteeType);
    }

    /** Invitees with no user id (outside addresses, groups) are told apart by kind and address or name. */
    @Test
    public void outsideAddressesAndGroupsApart() throws Exception {
        // Two outside shares are put straight into the store, so the screen loads them as existing
        // rows next to the seeded one.
        portal.store().share("alice", "Personal/docs", "gus@example.com", "ReadOnly");
        portal.store().share("alice", "Personal/docs", "kim@example.com", "ReadOnly");
        collaborate("docs");
        waitFor("rows", () -> row(list, "gus@example.com") != null && row(list, "kim@example.com") != null);
        // Each address is searched and added by mail in turn, waiting for its pending row before
        // the next one.
        for (String mail : new String[] {"dan@example.com", "eve@example.com"}) {
            search(mail);
            screen.findViewById(R.id.add_by_mail_btn).performClick();
            waitFor("pending " + mail, () -> row(list, mail) != null);
        }
        TabLayout tabs = screen.findViewById(R.id.searchTabs);
        tabs.getTabAt(1).select();
        search("Eng");
        row(list, "Engineering").performClick();
        waitFor("group told", () -> screen.getString(R.string.invitationNotSentToGroup).equals(toast()));
        // an address already there is still refused
        tabs.getTabAt(0).select();
        search("gus@example.com");
        screen.findViewById(R.id.add_by_mail_btn).performClick();
        // An outside address that is already shared is refused like an existing user.
        waitFor("duplicate told", () -> screen.getString(R.string.collaboratorExists).equals(toast()));
        screen.onBackPressed(); // leaves the search
        // The editor opens for an outside address row just as for a user row.
        edit("kim@example.com").findViewById(R.id.remove_collaborator).performClick();
        idle();
        dialog(com.melterio.views.RemoveCollaboratorDialog.class).getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("kim's row removed", () -> row(list, "kim@example.com") == null);
        assertNotNull(row(list, "gus@example.com"));
        send();
        List<String> invitees = new ArrayList<>();
        for (Store.Share sh : shares("Personal/docs")) invitees.add(sh.invitee);
        // Sorting makes the check independent of store order; in String order the upper-case
        // "Engineering" sorts before the lower-case ids and addresses.
        java.util.Collections.sort(invitees);
        // Five invitees: the seeded user, the group, both new addresses and the kept address; the
        // removed one is missing.
        assertEquals(java.util.Arrays.asList("Engineering", "bob", "dan@example.com", "eve@example.com", "gus@example.com"), invitees);
    }
}
