/*
 * Drives the passcode and settings screens under Robolectric against a test portal that each test
 * starts and signs into. Assertions read the passcode state from the portal's registry and the
 * remaining-attempts counter from its settings. Each step reads the intent the previous screen
 * started off the application shadow and builds that activity from it. Helpers type digits on the
 * keypad buttons, drain the main looper, force a relock by clearing a private flag, and wait out
 * the lock timer in real time. The gate helper combines a relock with resuming a settings screen
 * to reach the passcode screen the gate opens.
 */
package settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.melterio.MELTERIOMobile.LoginActivity;
import com.melterio.core.application.MelterioApplication;
import com.melterio.fileTransfer.FileTransferService;
import com.melterio.security.PasscodeActivity;
import com.melterio.settings.SettingsActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.transport.SyncState;
import host.HostKeyStore;
import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Passcode and settings jobs: set/change/remove the passcode, the gate on a screen, wrong passcode and the attempts limit, forgot passcode, unlock, auto-lock, the settings screen and online help. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest {
    /**
     * The current test portal; it is replaced mid-test when a test signs out and signs in again,
     * so tearDown stops whichever one is current.
     */
    private TestPortal portal;

    @Before
    public void setUp() throws Exception {
        // Installed before the portal signs in, so the sign-in below already runs with it in
        // place.
        HostKeyStore.install();
        // An empty bundle gives the app a managed configuration with no entries.
        Shadows.shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        // the host creates the transfer service before the first screen (a transfer can start the process) and binds it
        // (signing out recreates the app's container, which binds it)
        android.app.Application app = RuntimeEnvironment.getApplication();
        FileTransferService service = Robolectric.setupService(FileTransferService.class);
        // Binding the component name to this instance's binder means a bind request for
        // FileTransferService receives this one service.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), service.onBind(null));
        portal = TestPortal.start();
        // Runs before every test, so each test begins signed in.
        portal.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms and runs what came due, so work posted by a
        // click (result, finish, dialog) has run before the next assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void type(Activity a, String digits) {
        // Index i holds digit i's button, so '7' - '0' = 7 selects passcodeDigitButton7; any
        // non-digit character would index out of range.
        int[] ids = {R.id.passcodeDigitButton0, R.id.passcodeDigitButton1, R.id.passcodeDigitButton2, R.id.passcodeDigitButton3,
                R.id.passcodeDigitButton4, R.id.passcodeDigitButton5, R.id.passcodeDigitButton6, R.id.passcodeDigitButton7,
                R.id.passcodeDigitButton8, R.id.passcodeDigitButton9};
        for (char c : digits.toCharArray()) {
            // performClick returns true only when a click listener ran, so a button without one
            // fails the test here.
            assertTrue(a.findViewById(ids[c - '0']).performClick());
            idle();
        }
    }

    private SyncState pin() {
        // Looked up on each call rather than cached, so after the portal is replaced this reads
        // the new portal's state.
        return portal.registry().get(SyncState.class);
    }

    @Test
    public void setPasscodeWithConfirmMismatchThenMatch() {
        PasscodeActivity a = Robolectric.buildActivity(PasscodeActivity.class,
                PasscodeActivity.setPasscodeIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The first entry only records the code; the screen stays open for the confirmation.
        type(a, "1357");
        assertFalse(a.isFinishing());
        type(a, "1358"); // harmless mistake: the confirmation differs
        assertEquals(a.getString(R.string.passcodeDoesNotMatch), ((TextView) a.findViewById(R.id.passcodeFailure)).getText().toString());
        // A mismatched confirmation stores nothing.
        assertFalse(pin().hasPinCode());
        // The first entry is still kept after the mismatch, so confirming it again finishes the
        // screen.
        type(a, "1357");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(pin().hasPinCode());
        assertFalse(pin().isLocked());
        // Setting a passcode leaves the full count of 10, which the wrong-passcode tests count
        // down from.
        assertEquals(10, portal.settings().getRemainPasscodeAttempts());
    }

    /** Sets the passcode the way the settings switch does (PasscodeActivity in set mode: enter, confirm); returns a
     *  wrong passcode this run's salt refuses (a wrong one is accepted now and then: the unwrap has no check). */
    private String setPasscode(String code) throws Exception {
        PasscodeActivity a = Robolectric.buildActivity(PasscodeActivity.class,
                PasscodeActivity.setPasscodeIntent(RuntimeEnvironment.getApplication())).setup().get();
        type(a, code);
        type(a, code);
        assertTrue(pin().hasPinCode());
        // Returns the first candidate the current salt rejects; for the codes used here ("2468",
        // "1357") none of the candidates equals the real code.
        for (String c : new String[]{"1111", "9999", "5555", "7777", "3333"}) {
            if (!pin().verifyPinCode(c)) return c;
            assertTrue(pin().verifyPinCode(code)); // put the right key back
        }
        // The test fails rather than return a candidate that was accepted.
        throw new AssertionError("no refused passcode");
    }

    /** The passcode screen the gate starts when a screen resumes while locked. */
    private PasscodeActivity gate() throws Exception {
        // Setting a passcode leaves the state unlocked, so the lock is forced here the way the
        // background timer would force it.
        relock();
        assertTrue(pin().isLocked());
        // Resuming a screen while locked is what makes the gate start the passcode screen.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the gate's own intent, so the screen runs in unlock mode rather than set
        // mode.
        return Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
    }

    @Test
    public void lockedScreenAsksPasscodeWrongCountsDownRightUnlocks() throws Exception {
        String wrong = setPasscode("2468");
        PasscodeActivity a = gate();
        type(a, wrong);
        // The text joins the wrong-passcode message, the count left after one failure (10 - 1 = 9)
        // and the attempts-left label.
        assertEquals(a.getString(R.string.passcodeWrongPasscode) + ", 9 " + a.getString(R.string.passcodeAttemptsLeft),
                ((TextView) a.findViewById(R.id.passcodeFailure)).getText().toString());
        assertEquals(9, portal.settings().getRemainPasscodeAttempts());
        // A wrong code leaves the state locked.
        assertTrue(pin().isLocked());
        type(a, "2468");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertFalse(pin().isLocked());
        // A correct unlock restores the counter to the full 10.
        assertEquals(10, portal.settings().getRemainPasscodeAttempts());
    }

    /** The system file picker meets the gate too: the documents provider starts the passcode screen and lists nothing. */
    @Test
    public void lockedDocumentsProviderAsksThePasscode() throws Exception {
        setPasscode("2468");
        // Needed because setting the passcode left the state unlocked.
        relock();
        Context app = RuntimeEnvironment.getApplication();
        // Created with the manifest's provider info, so its authority matches the URI queried
        // below.
        Robolectric.buildContentProvider(com.melterio.docprovider.MelterioDocProvider.class).create(app.getPackageManager()
                .getProviderInfo(new ComponentName(app, com.melterio.docprovider.MelterioDocProvider.class), 0));
        try (android.database.Cursor c = app.getContentResolver().query(android.provider.DocumentsContract.buildChildDocumentsUri(
                "com.pt.melterio.docprovider", "Personal"), null, (Bundle) null, null)) {
            // While locked, the query for the root's children returns no rows and carries the
            // pin-code error in its extras.
            assertEquals(0, c.getCount());
            assertEquals(app.getString(R.string.documentProviderPinCodeError), c.getExtras().getString(android.provider.DocumentsContract.EXTRA_ERROR));
        }
        // The provider itself starts the passcode screen, with no activity resumed.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tenthWrongPasscodeSignsOut() throws Exception {
        String wrong = setPasscode("2468");
        PasscodeActivity a = gate();
        // Nine failures take the counter from 10 to 1 while the screen stays open.
        for (int i = 0; i < 9; i++) type(a, wrong);
        assertEquals(1, portal.settings().getRemainPasscodeAttempts());
        assertFalse(a.isFinishing());
        // The tenth failure signs out: the screen finishes, the login screen starts and the device
        // id is cleared.
        type(a, wrong);
        assertTrue(a.isFinishing());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(portal.settings().getDeviceId());
    }

    @Test
    public void forgotPasscodeSignsOut() throws Exception {
        setPasscode("2468");
        PasscodeActivity a = gate();
        // Forgot does not sign out at once; it opens a confirmation dialog under the tag looked up
        // below.
        a.findViewById(R.id.passcodeForgot).performClick();
        idle();
        android.app.DialogFragment d = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("CreateDialogFragment");
        assertNotNull(d);
        // The right button confirms, giving the same sign-out as the tenth failure.
        d.getDialog().findViewById(R.id.alertRightButton).performClick();
        idle();
        assertTrue(a.isFinishing());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(portal.settings().getDeviceId());
    }

    @Test
    public void setChangeRemovePasscodeFromPasscodeSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsSecurityPasscode).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.melterio.settings.PasscodeSettingsActivity.class.getName(), next.getComponent().getClassName());
        // Kept so the settings screen can be rebuilt after the passcode is set, since next is
        // reused for later intents.
        Intent screen = next;
        android.support.v7.app.AppCompatActivity host = (android.support.v7.app.AppCompatActivity)
                Robolectric.buildActivity(com.melterio.settings.PasscodeSettingsActivity.class, next).setup().get();
        idle();
        android.support.v7.preference.PreferenceFragmentCompat f = (android.support.v7.preference.PreferenceFragmentCompat)
                host.getSupportFragmentManager().findFragmentById(R.id.passcodeSettingsContainer);
        android.support.v7.preference.SwitchPreferenceCompat sw = (android.support.v7.preference.SwitchPreferenceCompat)
                f.findPreference(host.getString(R.string.settingsRequirePasscodeKey));
        android.support.v7.preference.Preference change = f.findPreference(host.getString(R.string.settingsChangePasscodeKey));
        // The change row stays disabled while no passcode exists.
        assertFalse(change.isEnabled());
        // The listener accepts the change and starts the passcode screen in set mode, read off the
        // shadow below.
        assertTrue(sw.getOnPreferenceChangeListener().onPreferenceChange(sw, true)); // the tap on the switch: on
        sw.setChecked(true);
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PasscodeActivity set = Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
        type(set, "2468");
        type(set, "2468");
        assertTrue(set.isFinishing());
        assertTrue(pin().hasPinCode());
        // A fresh screen from the saved intent reads the stored state: switch on, change row
        // enabled.
        host = (android.support.v7.app.AppCompatActivity) Robolectric.buildActivity(com.melterio.settings.PasscodeSettingsActivity.class, screen).setup().get();
        idle();
        f = (android.support.v7.preference.PreferenceFragmentCompat) host.getSupportFragmentManager().findFragmentById(R.id.passcodeSettingsContainer);
        sw = (android.support.v7.preference.SwitchPreferenceCompat) f.findPreference(host.getString(R.string.settingsRequirePasscodeKey));
        change = f.findPreference(host.getString(R.string.settingsChangePasscodeKey));
        assertTrue(sw.isChecked());
        assertTrue(change.isEnabled());
        change.getOnPreferenceClickListener().onPreferenceClick(change); // the tap on the change row
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PasscodeActivity a = Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
        // Change mode first asks for the current code; the new code is then entered and confirmed.
        type(a, "2468");
        assertFalse(a.isFinishing());
        type(a, "1357");
        type(a, "1357");
        assertTrue(a.isFinishing());
        // Relocking before verifying checks the new code against the stored key rather than
        // against the unlocked state.
        relock();
        assertTrue(pin().verifyPinCode("1357"));

        // Switching off asks for the current code once, then removes the passcode and leaves the
        // state unlocked.
        assertTrue(sw.getOnPreferenceChangeListener().onPreferenceChange(sw, false)); // switch off
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        a = Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
        type(a, "1357");
        assertTrue(a.isFinishing());
        assertFalse(pin().hasPinCode());
        assertFalse(pin().isLocked());
    }

    @Test
    public void settingsScreenShowsAccountAndOpensEulaHelpAndOfflineSettings() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // The account section shows the address of the server that setUp signed into.
        assertEquals("127.0.0.1", ((TextView) a.findViewById(R.id.settingsAccountServerAddress)).getText().toString());
        assertEquals("6.4.33", ((TextView) a.findViewById(R.id.settingsAboutAppVersion)).getText().toString());
        // Found by its label text; it starts an ACTION_VIEW intent whose query carries the
        // language, app version and platform.
        support.Ui.tap(a.getWindow().getDecorView(), a.getString(R.string.settingsOnlineHelpLabel));
        Intent help = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example.com/dvirtual360?language=en&version=6.4.33&platform=android", help.getDataString());
        a.findViewById(R.id.settingsEula).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Matched by class-name suffix only.
        assertTrue(next.getComponent().getClassName().endsWith("EulaActivity"));
        a.findViewById(R.id.settingsOfflineAccess).performClick();
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("OfflineAccessSettingsActivity"));
    }

    /** Auto-lock: a minute after the app's screens left the display the next screen asks for the passcode; so too after a
     *  sign-out and a new sign-in in the same process. */
    @Test
    public void hiddenForAMinuteAsksThePasscodeAlsoAfterSignOut() throws Exception {
        setPasscode("2468");
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The first return is unlocked with the code, which the assertion below checks.
        type(Robolectric.buildActivity(PasscodeActivity.class, leaveAndReturnAfterAMinute(c)).setup().get(), "2468");
        assertFalse(pin().isLocked());

        c.get().findViewById(R.id.settingsAccountSignOut).performClick();
        idle();
        // Sign-out asks for confirmation in an OpenDialogFragment; its right button confirms.
        for (android.app.Fragment f : c.get().getFragmentManager().getFragments())
            if (f instanceof com.melterio.views.dialogs.OpenDialogFragment) ((android.app.DialogFragment) f).getDialog().findViewById(R.id.alertRightButton).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A new portal replaces the signed-out one; the second account must still get auto-lock in
        // the same process.
        portal.stop();
        portal = TestPortal.start();
        portal.signIn("bob", "bob123");
        setPasscode("1357");
        // Its own assertions check that the passcode screen starts after the second sign-in as
        // well.
        leaveAndReturnAfterAMinute(Robolectric.buildActivity(SettingsActivity.class).setup());
    }

    /** The user leaves the app from screen c (the system says: UI hidden) and returns after the lock timer's minute (a
     *  thread on the wall clock); the screen asks for the passcode, whose intent this returns. */
    private Intent leaveAndReturnAfterAMinute(ActivityController<SettingsActivity> c) throws Exception {
        idle();
        // Cleared so the next intent read after the return comes from the resume, not from earlier
        // screens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        c.pause().stop();
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The timer runs on the wall clock, so advancing the looper alone cannot fire it; this
        // sleeps and drains the looper every 100 ms until locked or 90 s have passed, after which
        // the assertions below fail.
        for (long end = System.currentTimeMillis() + 90000; !pin().isLocked() && System.currentTimeMillis() < end; Thread.sleep(100))
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Restarting and resuming while locked is what makes the gate start the passcode screen.
        c.restart().resume();
        idle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the passcode screen", next);
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** What LockRunnable does after 60 s in the background (and a new process start): the controller is locked again. */
    private void relock() throws Exception {
        // Reads the field by its name on the runtime class, so renaming it makes this throw
        // NoSuchFieldException.
        Field f = pin().getClass().getDeclaredField("unlocked");
        f.setAccessible(true);
        // Clearing the flag makes isLocked report true, as gate asserts.
        f.setBoolean(pin(), false);
    }
}
