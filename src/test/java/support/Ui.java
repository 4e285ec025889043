package support;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melterio.MELTERIOMobile.LoginActivity;
import com.melterio.core.application.MelterioApplication;
import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.views.LayoutDialog;

import app.transport.UserSettings;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import pt.ptempresas.android.dvirtual360.R;

/** Drives the app the way a user does: launcher start, taps on rows, sheets, popups and dialogs. */
public final class Ui {
    private Ui() {
    }

    public static void waitFor(String what, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The next activity the app started. */
    public static Intent started() throws Exception {
        Intent[] next = {null};
        waitFor("next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from the launcher as a returning user and taps down into the folders. */
    public static FileBrowserActivity open(String... folders) throws Exception {
        Shadows.shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName()));
        // a returning user has the session info stored from an earlier run: the login screen fetches it here
        waitFor("session info", () -> ((MelterioApplication) RuntimeEnvironment.getApplication()).getContainer().get(UserSettings.class).getUserRef() != null);
        FileBrowserActivity browser = launch(FileBrowserActivity.class, started());
        RecyclerView rv = browser.findViewById(R.id.fileBrowserTableRecyclerView);
        waitFor("root rows", () -> row(rv, "") != null);
        for (String f : folders) {
            waitFor("row " + f, () -> row(rv, f) != null);
            row(rv, f).performClick();
            waitFor("rows of " + f, () -> f.equals(String.valueOf(browser.getSupportActionBar().getTitle())) && row(rv, "") != null);
        }
        return browser;
    }

    /** Taps "Shared by me" in the browser's navigation: the items with shares or links. */
    public static void sharedByMe(FileBrowserActivity browser, String item) throws Exception {
        browser.findViewById(R.id.fileBrowserNavigationSharedByMe).performClick();
        RecyclerView rv = browser.findViewById(R.id.fileBrowserTableRecyclerView);
        waitFor("shared by me", () -> browser.getString(R.string.fileBrowserNavigationSharedByMe).equals(String.valueOf(browser.getSupportActionBar().getTitle()))
                && row(rv, item) != null);
    }

    /** Lays the list out and returns its child views. */
    public static View child(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return i < rv.getChildCount() ? rv.getChildAt(i) : null;
    }

    /** The first row of the list that shows a text starting with name ("" = any row). */
    public static View row(RecyclerView rv, String name) {
        for (int i = 0; child(rv, i) != null; i++)
            if (findText(rv.getChildAt(i), name) != null) return rv.getChildAt(i);
        return null;
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view showing the text, or the nearest parent that takes taps. */
    public static void tap(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the item sheet of a browser row, taps the action with that label; returns the screen it starts. */
    public static Intent sheetAction(FileBrowserActivity browser, String item, int label) throws Exception {
        RecyclerView rv = browser.findViewById(R.id.fileBrowserTableRecyclerView);
        waitFor("row " + item, () -> row(rv, item) != null);
        row(rv, item).findViewById(R.id.fileBrowserRowInfo).performClick();
        DialogFragment[] sheet = {null};
        waitFor("sheet", () -> (sheet[0] = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag(LayoutDialog.class.getName())) != null
                && sheet[0].getDialog() != null && sheet[0].getDialog().isShowing());
        tap(sheet[0].getDialog().getWindow().getDecorView(), browser.getString(label));
        return started();
    }

    /** The shown item with that label in the popup menu on screen, or null. */
    @SuppressWarnings("unchecked")
    public static View popupItem(String label) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> roots = (List<View>) f.get(global);
        for (int r = roots.size() - 1; r >= 0; r--) {
            View t = findText(roots.get(r), label);
            if (t != null) return t;
        }
        return null;
    }

    /** Picks the item with that label in the popup menu on screen. */
    public static void popupPick(String label) throws Exception {
        {
            View t = popupItem(label);
            assertNotNull("no popup item " + label, t);
            View item = t;
            while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int pos = list.getPositionForView(item);
            list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The colour a picture draws at (3, 3), inside its shape, when drawn 48 px square (under NATIVE graphics). */
    public static int drawnPixel(android.graphics.drawable.Drawable picture) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, 48, 48);
        picture.draw(new android.graphics.Canvas(drawn));
        return drawn.getPixel(3, 3);
    }

    /** The text of the latest toast the app showed (ActionToast or plain). */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        TextView m = t.getView().findViewById(R.id.fileBrowserToastMessage);
        return m == null ? ShadowToast.getTextOfLatestToast() : m.getText().toString();
    }

    /** Reads a provider's stream until size bytes came: Robolectric's pipe is a plain file that the provider's writer
     *  thread fills later. */
    public static String readAll(java.io.InputStream in, int size) throws Exception {
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        waitFor("whole stream read", () -> {
            try {
                got.write(in.readAllBytes());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return got.size() >= size;
        });
        return got.toString("UTF-8");
    }
}
