/*
 * Robolectric tests of the periodic background update of offline files and of the offline access
 * settings screen. Helpers find the update alarm among the shadow AlarmManager's scheduled alarms
 * by its broadcast action. They set the battery level through a sticky ACTION_BATTERY_CHANGED
 * broadcast and the Wi-Fi state through the shadow ConnectivityManager. fire() sends that alarm
 * and then lets the main looper settle. Each test first makes readme.txt offline through
 * OfflineBase, because the tests expect no update alarm before the first offline item or after the
 * last one is gone. The settings tests reach the offline screen from SettingsActivity, drive its
 * switches and radio dialogs, and check both the shown text and the ChunkState preferences held in
 * the portal's registry.
 */
package offlinejobs;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.widget.Switch;
import android.widget.TextView;

import com.melterio.offline.OfflinePreferences;
import com.melterio.settings.OfflineAccessSettingsActivity;
import com.melterio.settings.SettingsActivity;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.transport.ChunkState;
import pt.ptempresas.android.dvirtual360.R;

/** Offline files kept up to date: the background update (alarm, boot, run) and the offline settings screen. */
public class BackgroundUpdateJobsTest extends OfflineBase {

    /**
     * Robolectric records alarms set on the application's AlarmManager in this shadow and does not
     * schedule them, so tests inspect and fire them by hand.
     */
    ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the Intent saved in each alarm's PendingIntent shadow and returns the first alarm
     * whose action is the update action, or null if none matches; the null result is what tests
     * assert when no update alarm should exist.
     */
    ShadowAlarmManager.ScheduledAlarm updateAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            if ("com.melterio.offline.update".equals(Shadows.shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    /**
     * Tests read the stored update preferences from this registry entry: enabled, interval in
     * minutes, cellular use, battery threshold and whether the battery check is on.
     */
    ChunkState prefs() {
        return portal.registry().get(ChunkState.class);
    }

    /** The battery the host reports in its sticky broadcast. */
    static void battery(int percent) {
        // The broadcast is sticky, so the last value stays available to anything that registers
        // for ACTION_BATTERY_CHANGED later. With scale 100 the level is the percentage itself, so
        // 15 means 15%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Both the detailed and the coarse state follow the flag. The subtype is 0 and the network is
     * marked available either way, so only the connected state changes.
     */
    static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The alarm goes off: the host delivers its broadcast to the manifest receiver. */
    void fire() throws Exception {
        // Fails the test when no update alarm is set, so a missing alarm is never mistaken for a
        // run that did nothing.
        ShadowAlarmManager.ScheduledAlarm a = updateAlarm();
        assertNotNull("update alarm set", a);
        // Firing sends the alarm's PendingIntent as the host would; the settle afterwards runs
        // whatever the receiver posted to the main looper.
        alarms().fireAlarm(a);
        settle();
    }

    @Test
    public void alarmSetForTheFirstItemAndAfterBoot() throws Exception {
        // No offline item yet, so no update alarm is expected.
        assertNull(updateAlarm());
        makeReadmeOffline();
        ShadowAlarmManager.ScheduledAlarm a = updateAlarm();
        assertNotNull(a);
        // The default is 30 minutes in milliseconds, 30 × 60000 = 1,800,000. ELAPSED_REALTIME
        // counts time since boot and does not wake the device.
        assertEquals(30 * 60000L, a.interval);
        assertEquals(AlarmManager.ELAPSED_REALTIME, a.type);
        // a reboot loses the alarm; BOOT_COMPLETED sets it again
        alarms().getScheduledAlarms().forEach(x -> ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancel(x.operation));
        // Every alarm is cancelled here, so the non-null result after the boot broadcast can only
        // come from that broadcast.
        assertNull(updateAlarm());
        // sendBroadcast reaches receivers declared for BOOT_COMPLETED; settle lets them run before
        // the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertNotNull("rescheduled after boot", updateAlarm());
    }

    /**
     * Three runs of the alarm are checked. Below the battery threshold nothing is fetched. Above
     * it, the server's newer text replaces the local copy and the item becomes UPDATED. Once the
     * server file is deleted, the item is dropped, and with no items left the alarm is gone.
     */
    @Test
    public void alarmRunUpdatesWhenConditionsHold() throws Exception {
        makeReadmeOffline();
        editOnServer("Personal/readme.txt", "newer on the server");
        // low battery (threshold 20% by default): the run waits
        battery(15);
        // 15 is under the default 20% threshold, so this run must leave the old local content in
        // place.
        fire();
        // This is checked right after fire's settle with no polling, unlike the successful run
        // below.
        assertNotEquals("newer on the server", localCopy("Personal/readme.txt"));
        battery(80);
        fire();
        // The download can finish after fire returns, so the test polls; any exception while
        // reading counts as not yet updated.
        waitFor("updated by the alarm", () -> {
            try { return localCopy("Personal/readme.txt").equals("newer on the server"); } catch (Exception e) { return false; }
        });
        waitFor("UPDATED", () -> offline().getItems().get(0).state == OfflineItemState.UPDATED);
        // a file deleted on the server is dropped and marked removed
        portal.store().delete("alice", "Personal/readme.txt");
        fire();
        waitFor("removed", () -> offline().getItems().isEmpty());
        // Removing the last item is expected to cancel the update alarm as well.
        assertNull("no alarm without items", updateAlarm());
    }

    /**
     * Robolectric records started activities instead of launching them. The offline screen is
     * therefore built from the Intent that the tap on the settings entry recorded. The field
     * activity then points at that screen, which text() and choose() read.
     */
    OfflineAccessSettingsActivity openSettings() throws Exception {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.settingsOfflineAccess).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfflineAccessSettingsActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(OfflineAccessSettingsActivity.class, next).setup().get();
        settle();
        return (OfflineAccessSettingsActivity) activity;
    }

    /**
     * The view with this id must exist in the current activity and be a TextView.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks option index of the shown radio-button dialog and taps done. */
    void choose(int index) throws Exception {
        // Settles first so the dialog fragment added by the preceding click is attached before the
        // lookup.
        settle();
        // The dialog is looked up by this tag in the framework fragment manager, not the support
        // one. index is a zero-based child position in radio_group.
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("com.melterio.views.AlertDialogFragment");
        android.widget.RadioGroup g = d.getDialog().findViewById(R.id.radio_group);
        ((android.widget.RadioButton) g.getChildAt(index)).setChecked(true);
        // The right button confirms the choice; the settle that follows lets the screen text and
        // the stored preferences catch up.
        d.getDialog().findViewById(R.id.alertRightButton).performClick();
        settle();
    }

    /**
     * Default screen state with one offline file: storage equals that file's size, interval 30
     * minutes, threshold 20%, and all three switches on.
     */
    @Test
    public void settingsScreenShowsStorageAndPreferences() throws Exception {
        makeReadmeOffline();
        openSettings();
        // The server's byte length, formatted by the same helper the screen uses, is what the
        // storage line is expected to show.
        long size = portal.store().readFile("alice", "Personal/readme.txt").length;
        assertEquals(com.melterio.fileBrowser.FileBrowserModel.formatSizeLocalized(size, activity), text(R.id.offline_storage_text));
        assertEquals("30 " + activity.getString(R.string.minutes), text(R.id.fileUpdateIntervalText));
        assertEquals("20%", text(R.id.lowBatteryTextPercentage));
        assertTrue(((Switch) activity.findViewById(R.id.update_on_switch)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.cellular_network_switch)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.low_battery_switch)).isChecked());
    }

    /**
     * Switching off clears the preference, cancels the alarm and greys out the interval row and
     * the battery switch; switching on again restores the alarm and makes the interval row
     * clickable.
     */
    @Test
    public void turnAutoUpdateOffAndOn() throws Exception {
        makeReadmeOffline();
        openSettings();
        activity.findViewById(R.id.update_on_switch).performClick();
        assertFalse(prefs().isUpdateEnabled());
        assertNull(updateAlarm());
        assertFalse(activity.findViewById(R.id.updateIntervalLayout).isClickable());
        assertFalse(activity.findViewById(R.id.low_battery_switch).isEnabled());
        assertEquals(activity.getResources().getColor(R.color.disabled), ((TextView) activity.findViewById(R.id.fileUpdateIntervalText)).getCurrentTextColor());
        // kept across a restart of the app: the stored preferences
        assertFalse(new OfflinePreferences(activity.getApplicationContext()).isUpdateEnabled());
        activity.findViewById(R.id.update_on_switch).performClick();
        assertTrue(prefs().isUpdateEnabled());
        // The alarm comes back because the offline item still exists.
        assertNotNull(updateAlarm());
        assertTrue(activity.findViewById(R.id.updateIntervalLayout).isClickable());
    }

    @Test
    public void setTheUpdateInterval() throws Exception {
        makeReadmeOffline();
        openSettings();
        activity.findViewById(R.id.updateIntervalLayout).performClick();
        // Option 5, the sixth from the top, is expected to be 2 hours. It is stored as 120 minutes
        // and sets the alarm interval to 120 × 60000 = 7,200,000 ms.
        choose(5);
        assertEquals("2 " + activity.getString(R.string.hours), text(R.id.fileUpdateIntervalText));
        assertEquals(120L, prefs().getUpdateIntervalMinutes());
        assertEquals(120 * 60000L, updateAlarm().interval);
    }

    /**
     * With cellular use turned off, a run without Wi-Fi fetches nothing even at 90% battery. The
     * next run after Wi-Fi connects fetches the server's edit.
     */
    @Test
    public void cellularOffWaitsForWifi() throws Exception {
        makeReadmeOffline();
        openSettings();
        activity.findViewById(R.id.cellular_network_switch).performClick();
        assertFalse(prefs().isCellularNetworkEnabled());
        editOnServer("Personal/readme.txt", "newer on the server");
        // Well above the 20% default, so only the network condition decides the run.
        battery(90);
        wifi(false);
        fire();
        assertNotEquals("newer on the server", localCopy("Personal/readme.txt"));
        wifi(true);
        fire();
        waitFor("updated on Wi-Fi", () -> {
            try { return localCopy("Personal/readme.txt").equals("newer on the server"); } catch (Exception e) { return false; }
        });
    }

    @Test
    public void lowBatteryThreshold() throws Exception {
        makeReadmeOffline();
        openSettings();
        activity.findViewById(R.id.updateBatteryLayout).performClick();
        // Option 4 is expected to be 50%, stored as 50.
        choose(4);
        assertEquals("50%", text(R.id.lowBatteryTextPercentage));
        assertEquals(50L, prefs().getLowBatteryThreshold());
        // One click turns the battery check from its default on to off.
        activity.findViewById(R.id.low_battery_switch).performClick();
        assertFalse(prefs().isLowBatteryEnabled());
    }

    /**
     * Confirming the dialog empties the item list and shows zero storage. It also deletes the
     * local file and cancels the alarm, while the server copy stays.
     */
    @Test
    public void removeAllOfflineFiles() throws Exception {
        makeReadmeOffline();
        openSettings();
        activity.findViewById(R.id.remove_all_offline_files_button).performClick();
        settle();
        android.app.DialogFragment d = (android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("com.melterio.views.AlertDialogFragment");
        // The right button of the confirmation dialog accepts the removal.
        d.getDialog().findViewById(R.id.alertRightButton).performClick();
        // The test polls for the empty list, then settles so the storage text refreshes before it
        // is read.
        waitFor("cleared", () -> offline().getItems().isEmpty());
        settle();
        assertEquals(com.melterio.fileBrowser.FileBrowserModel.formatSizeLocalized(0L, activity), text(R.id.offline_storage_text));
        assertFalse(new java.io.File(activity.getFilesDir(), "cloudFiles/Personal/readme.txt").exists());
        assertNull(updateAlarm());
        assertTrue("the server keeps the file", portal.store().exists("alice", "Personal/readme.txt"));
    }
}
