/*
 * Exercises the public-link screens under Robolectric against an in-process test portal: listing
 * an item's links, creating and sending one, editing, resharing and revoking. Each test starts a
 * fresh portal whose seed has a read-only link on a text file, plus a photos folder and a
 * read-only link on the docs folder expiring in five days, so the store starts with two links. The
 * list screen is built through an ActivityController kept in a field, so a test can pause and
 * resume it; link screens open from list rows or the item sheet. Sharing takes two
 * result-returning steps, a chooser pick and then an ACTION_SEND to the chosen package, and tests
 * answer both through the shadow activity.
 */
package links;

import static support.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.preview.PreviewActivity;
import com.melterio.publicLink.EditPublicLinksActivity;
import com.melterio.publicLink.NewLinkActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;
import portal.Store;
import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Public link jobs: list, create and send, edit, reshare, revoke. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {
    private TestPortal portal;
    /**
     * The controller of the last list built by linksOf; linkRulesAndErrors uses it to pause and
     * resume that list.
     */
    private org.robolectric.android.controller.ActivityController<EditPublicLinksActivity> listScreen;

    @Before
    public void setUp() throws Exception {
        portal = TestPortal.start(s -> {
            PortalServer.seed(s); // alice's Personal/readme.txt has a read-only link
            s.mkdirs("alice", "Personal/photos");
            // The expiration is stored as the ISO date string five days from today.
            s.addPublicLink("alice", "Personal/docs", "ReadOnly").expiration = LocalDate.now().plusDays(5).toString();
        });
        portal.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private Store.Link link(String path) {
        // Returns the first link whose node key is the owner's prefix plus path, or null when the
        // item has none.
        for (Store.Link l : portal.store().links) if (l.nodeKey.equals("alice/" + path)) return l;
        return null;
    }

    /** Item sheet -> public links list of the item -> its link rows. */
    private EditPublicLinksActivity linksOf(String folder, String item) throws Exception {
        // A null folder opens the browser root and reaches the item through the shared-by-me
        // listing.
        FileBrowserActivity browser = open(folder == null ? new String[0] : new String[]{folder});
        if (folder == null) sharedByMe(browser, item);
        Intent i = sheetAction(browser, item, R.string.publicLinks);
        // For an item that already has a link, the sheet action must open the links list, not the
        // create screen.
        assertEquals(EditPublicLinksActivity.class.getName(), i.getComponent().getClassName());
        listScreen = org.robolectric.Robolectric.buildActivity(EditPublicLinksActivity.class, i).setup();
        EditPublicLinksActivity links = listScreen.get();
        RecyclerView rv = links.findViewById(R.id.public_links_recycler_view);
        // Three adapter items, with child 1 the link row and child 2 the create row, so this waits
        // for a list showing one link.
        waitFor("link rows", () -> rv.getAdapter().getItemCount() == 3 && child(rv, 1) != null);
        return links;
    }

    /** Taps the link row of the list; returns the link screen it opens. */
    private NewLinkActivity editLink(EditPublicLinksActivity links) throws Exception {
        child(links.findViewById(R.id.public_links_recycler_view), 1).performClick();
        return launch(NewLinkActivity.class, started());
    }

    /** The next screen the activity started for a result with that action (earlier starts skipped). */
    private static ShadowActivity.IntentForResult forResult(ShadowActivity shadow, String action) throws Exception {
        ShadowActivity.IntentForResult[] r = {null};
        // Each poll takes the next started-for-result intent, so intents with other actions are
        // used up and skipped.
        waitFor(action, () -> (r[0] = shadow.getNextStartedActivityForResult()) != null && action.equals(r[0].intent.getAction()));
        return r[0];
    }

    @Test
    public void listLinks() throws Exception {
        EditPublicLinksActivity links = linksOf("Personal", "docs");
        View row = child(links.findViewById(R.id.public_links_recycler_view), 1);
        assertEquals(links.getString(R.string.permissionReadOnly), text(row, R.id.linkPermissionText));
        // The seeded link expires, so its row shows the expires-on text.
        assertTrue(text(row, R.id.linkExpirationText).startsWith(links.getString(R.string.publicLinkExpiresOn)));
        // the last row creates another link of the same item
        child(links.findViewById(R.id.public_links_recycler_view), 2).performClick();
        Intent create = started();
        // The greedy pattern drops everything up to the last "Personal/", so an href ending in
        // "/alice/Personal/docs" becomes "Personal/docs" whatever the server base.
        assertEquals("Personal/docs", create.getStringExtra("RESOURCE_HREF").replaceFirst(".*/(Personal/)", "$1"));
        // No link data extra means the screen opens to create a new link, not to edit one.
        assertFalse(create.hasExtra("PUBLIC_LINK_DATA"));
    }

    @Test
    public void createAndSendLink() throws Exception {
        FileBrowserActivity browser = open("Personal");
        Intent i = sheetAction(browser, "photos", R.string.publicLinks);
        NewLinkActivity screen = launch(NewLinkActivity.class, i); // no link yet: the create screen
        // access: read/write (offered for a folder), expiry: 10 days from now
        screen.findViewById(R.id.publicLinkAccessModeSelector).performClick();
        popupPick(screen.getString(R.string.accessModeReadWrite));
        assertEquals(screen.getString(R.string.permissionReadWrite), text(screen.findViewById(android.R.id.content), R.id.accessModeTextView));
        Switch expire = screen.findViewById(R.id.linkExpireLinkSwitch);
        // Clicks only when the switch is off, so an already enabled expiry is not turned off.
        if (!expire.isChecked()) expire.performClick();
        screen.findViewById(R.id.linkExpirationDateLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over month and year ends, so ten days from the 25th lands in the
        // next month.
        c.add(Calendar.DAY_OF_MONTH, 10);
        // Calendar months and DatePicker months both count from zero, so the month is passed
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive click's dismissal run before the dialog is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertNull("nothing sent before Send", link("Personal/photos"));

        ShadowActivity shadow = Shadows.shadowOf(screen);
        // clickMenuItem returns true only when the send menu item was found and handled.
        assertTrue(shadow.clickMenuItem(R.id.action_send));
        // the share chooser is another program: the app asks for a pick of an ACTION_SEND target
        ShadowActivity.IntentForResult pick = forResult(shadow, Intent.ACTION_PICK_ACTIVITY);
        // The chooser request carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Alice Test shared a link with you", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The link exists on the server only after Send.
        Store.Link l = link("Personal/photos");
        assertNotNull("link made on the server", l);
        assertEquals("ReadWrite", l.access);
        // Only the first ten characters, the date part, are parsed; the 9 to 11 day range allows
        // for a day boundary between picking and checking.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(l.expiration.substring(0, 10)));
        assertTrue("expires in " + days, days >= 9 && days <= 11);

        // the user picks an e-mail app: it gets the HTML body with the link; its return closes the screen
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setComponent(new ComponentName("com.google.android.gm", "Compose")));
        ShadowActivity.IntentForResult mail = forResult(shadow, Intent.ACTION_SEND);
        // The send is addressed to the package the chooser returned.
        assertEquals("com.google.android.gm", mail.intent.getPackage());
        String html = mail.intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // The HTML body must hold the link path with the new key and the item name as element
        // text.
        assertTrue(html, html.contains("/ServicesPortal/link/" + l.key) && html.contains(">photos<"));
        shadow.receiveResult(mail.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    /** The preview's link button: a file that may get a link opens the link screen for it. */
    @Test
    public void linkFromThePreview() throws Exception {
        // A png in the photos folder gives the preview a file to show.
        portal.store().putFile("alice", "Personal/photos/sea.png", "png");
        FileBrowserActivity browser = open("Personal", "photos");
        tap(browser.findViewById(R.id.fileBrowserTableRecyclerView), "sea.png");
        PreviewActivity preview = launch(PreviewActivity.class, started());
        // The link button is shown for this file.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.previewLink).getVisibility());
        preview.findViewById(R.id.previewLink).performClick();
        Intent create = started();
        assertEquals(NewLinkActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getStringExtra("RESOURCE_HREF").endsWith("Personal/photos/sea.png"));
    }

    @Test
    public void editLink() throws Exception {
        NewLinkActivity screen = editLink(linksOf("Personal", "docs"));
        // The edit buttons show because the screen was opened on an existing link.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editButtons).getVisibility());
        assertEquals("ReadOnly", link("Personal/docs").access);
        screen.findViewById(R.id.publicLinkAccessModeSelector).performClick();
        popupPick(screen.getString(R.string.accessModeReadWrite));
        // In edit mode a new access mode is saved at once, with no send step.
        waitFor("saved", () -> "ReadWrite".equals(link("Personal/docs").access));
        // switching expiry off saves at once too
        ((Switch) screen.findViewById(R.id.linkExpireLinkSwitch)).performClick();
        // Turning expiry off stores an empty expiration.
        waitFor("expiry cleared", () -> link("Personal/docs").expiration.isEmpty());
        assertEquals("ReadWrite", link("Personal/docs").access);
    }

    @Test
    public void reshareLink() throws Exception {
        NewLinkActivity screen = editLink(linksOf("Personal", "docs"));
        ShadowActivity shadow = Shadows.shadowOf(screen);
        screen.findViewById(R.id.reshareLinkButton).performClick();
        ShadowActivity.IntentForResult pick = forResult(shadow, Intent.ACTION_PICK_ACTIVITY);
        // a messaging app gets the plain link text
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setComponent(new ComponentName("org.example.chat", "Send")));
        Intent msg = forResult(shadow, Intent.ACTION_SEND).intent;
        assertEquals("org.example.chat", msg.getPackage());
        // A messaging app gets plain text: a fixed phrase, then the server base, the link path and
        // the key.
        assertEquals("I shared a link with you: " + portal.server.getBaseUrl() + "/ServicesPortal/link/" + link("Personal/docs").key,
                msg.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(2, portal.store().links.size()); // nothing changed on the server
    }

    /** Wrapped by MobileIron, the app hands the plain link straight to ACTION_SEND, with no chooser of its own. */
    @Test
    public void wrappedAppSendsThePlainLink() throws Exception {
        NewLinkActivity screen = editLink(linksOf("Personal", "docs"));
        // The property is set only around the click and cleared in finally, so it does not reach
        // later tests.
        System.setProperty("com.mobileiron.wrapped", "true");
        try {
            screen.findViewById(R.id.reshareLinkButton).performClick();
        } finally {
            System.clearProperty("com.mobileiron.wrapped");
        }
        // No chooser comes first: the next plainly started activity is the send itself.
        Intent send = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I shared a link with you: " + portal.server.getBaseUrl() + "/ServicesPortal/link/" + link("Personal/docs").key,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void revokeLink() throws Exception {
        NewLinkActivity screen = editLink(linksOf("Personal", "docs"));
        screen.findViewById(R.id.deleteLinkButton).performClick();
        // The delete confirmation is a fragment tagged with its class's full name.
        waitFor("confirm dialog", () -> screen.getFragmentManager().findFragmentByTag(com.melterio.views.DeleteLinkDialog.class.getName()) != null);
        android.app.DialogFragment d = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag(com.melterio.views.DeleteLinkDialog.class.getName());
        d.getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("screen closes", screen::isFinishing);
        assertNull(link("Personal/docs"));
        // Only the docs link is revoked; the text file's link stays.
        assertNotNull(link("Personal/readme.txt"));
        assertEquals(screen.getString(R.string.linkDeletedMsg), toast());
    }

    @Test
    public void linkRulesAndErrors() throws Exception {
        // The server now allows links of at most five days.
        portal.store().maxLinkDays = 5;
        EditPublicLinksActivity links = linksOf(null, "readme.txt"); // from the shared-by-me list
        // Child 2, the create row, opens the create screen for the same file.
        child(links.findViewById(R.id.public_links_recycler_view), 2).performClick();
        NewLinkActivity create = launch(NewLinkActivity.class, started());
        // a file's link: read-only or preview-only, never read/write
        create.findViewById(R.id.publicLinkAccessModeSelector).performClick();
        // popupItem is null here: read/write is not offered for a file.
        assertNull(popupItem(create.getString(R.string.accessModeReadWrite)));
        popupPick(create.getString(R.string.accessModePreviewOnly));
        // the preset expiry (the 30-day invitation lifetime) is longer than this server allows
        assertTrue(((Switch) create.findViewById(R.id.linkExpireLinkSwitch)).isChecked());
        // Sending with the preset expiry is refused by the server: the error toast shows, the
        // screen stays open and the store still holds two links.
        Shadows.shadowOf(create).clickMenuItem(R.id.action_send);
        waitFor("error shown", () -> toast() != null);
        assertEquals("Expiration date is longer than the allowed expiration period", toast());
        assertFalse(create.isFinishing());
        assertEquals(2, portal.store().links.size());

        // revoking the item's only link: back on the list, nothing is left and leaving says so
        create.finish();
        // Opens the one link row on the same list activity that listScreen still holds.
        NewLinkActivity edit = editLink(links);
        edit.findViewById(R.id.deleteLinkButton).performClick();
        // Idling lets the delete confirmation fragment be added before it is looked up.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) edit.getFragmentManager().findFragmentByTag(com.melterio.views.DeleteLinkDialog.class.getName()))
                .getView().findViewById(R.id.alertRightButton).performClick();
        waitFor("revoked", () -> link("Personal/readme.txt") == null && edit.isFinishing());
        // After pause and resume, the test waits for the progress bar to hide and the count to
        // drop from three to two, the link row gone.
        listScreen.pause().resume();
        waitFor("empty list", () -> links.findViewById(R.id.linksProgressBar).getVisibility() == View.GONE
                && ((RecyclerView) links.findViewById(R.id.public_links_recycler_view)).getAdapter().getItemCount() == 2);
        links.onBackPressed();
        // Leaving a list with no links left shows the item-unshared toast.
        assertEquals(links.getString(R.string.itemUnshared), toast());
        assertTrue(links.isFinishing());
    }
}
