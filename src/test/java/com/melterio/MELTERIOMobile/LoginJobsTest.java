package com.melterio.MELTERIOMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.TextView;

import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import app.session.ServiceRegistry;
import app.transport.KeyHolder;
import app.transport.UserSettings;
import com.melterio.core.application.MelterioApplication;
import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.fileTransfer.FileTransferService;
import com.melterio.settings.SettingsActivity;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.dialogs.OpenDialogFragment;
import com.melterio.views.dialogs.OptionsDialogFragment;
import portal.PortalServer;
import portal.Store;
import pt.ptempresas.android.dvirtual360.R;
import support.TestPortal;

/** Jobs of starting the app, signing in and out and the managed configuration, run from the launcher against the replacement portal server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private PortalServer server;

    /** The host's part: a device answers an empty bundle when no managed configuration is set; Robolectric answers null. */
    @Before
    public void setUpHost() {
        RestrictionsManager rm = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(rm).setApplicationRestrictions(new Bundle());
    }

    @After
    public void tearDown() {
        TestPortal.stop(server, ((MelterioApplication) RuntimeEnvironment.getApplication()).getContainer());
    }

    // ---------- helpers: the host's part and a user's hands ----------

    /** Starts the activity the launcher intent resolves to, as the home screen does. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (worker threads post their results to it) until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    static Fragment screen(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.loginFragment);
    }

    /** The screen after the splash (shown for at least half a second). */
    static Fragment firstScreen(Activity a) throws InterruptedException {
        waitUntil("first screen", () -> {
            advance(100);
            return !(screen(a) instanceof LoginSplashFragment);
        });
        return screen(a);
    }

    /** Binding the transfer service (a logout binds the new container to it): the host creates it and hands its binder. */
    static void hostRunsTransferService() {
        Application app = RuntimeEnvironment.getApplication();
        FileTransferService service = Robolectric.setupService(FileTransferService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class), service.onBind(null));
    }

    static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The dialog of that class the activity shows, or null. */
    static DialogFragment dialog(Activity a, Class<?> cls) {
        for (Fragment f : a.getFragmentManager().getFragments())
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
        return null;
    }

    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.fileBrowserToastMessage)).getText().toString();
    }

    static void tap(DialogFragment d, int id) {
        d.getDialog().findViewById(id).performClick();
        idle();
    }

    /** Types the address on the address screen, taps Next and answers the certificate prompt if it comes. */
    static void enterAddress(Activity a, String typed, boolean trust) throws InterruptedException {
        type(a, R.id.loginServerAddress, typed);
        view(a, R.id.loginNext).performClick();
        waitUntil("an answer to the address", () -> dialog(a, OptionsDialogFragment.class) != null
                || !(screen(a) instanceof ServerAddressFragment) || view(a, R.id.loginMask).getVisibility() == View.GONE);
        if (dialog(a, OptionsDialogFragment.class) != null) {
            tap(dialog(a, OptionsDialogFragment.class), trust ? R.id.alertRightButton : R.id.alertLeftButton);
            waitUntil("an answer to the address", () -> !(screen(a) instanceof ServerAddressFragment)
                    || view(a, R.id.loginMask).getVisibility() == View.GONE);
        }
    }

    static void login(Activity a, String user, String password) throws InterruptedException {
        type(a, R.id.loginUserName, user);
        type(a, R.id.loginPassword, password);
        view(a, R.id.loginNext).performClick();
        waitUntil("an answer to the login", () -> !(screen(a) instanceof LoginFragment) || view(a, R.id.loginMask).getVisibility() == View.GONE);
    }

    static String startedActivity(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String dialogText(DialogFragment d, int id) {
        return ((TextView) d.getDialog().findViewById(id)).getText().toString();
    }

    static ServiceRegistry registry() {
        return ((MelterioApplication) RuntimeEnvironment.getApplication()).getContainer();
    }

    static UserSettings settings() {
        return registry().get(UserSettings.class);
    }

    PortalServer startServer() throws Exception {
        server = new PortalServer();
        PortalServer.seed(server.store());
        return server.start();
    }

    // ---------- jobs ----------

    /** First start: launcher -> address -> trust the certificate -> user and password -> welcome -> file browser. */
    @Test
    public void firstStartSignsInThroughAddressAndLoginScreens() throws Exception {
        startServer();
        Activity a = launch();
        assertTrue(screen(a) instanceof LoginSplashFragment);
        assertTrue(firstScreen(a) instanceof ServerAddressFragment);
        assertEquals(a.getString(R.string.loginHeaderTitleServer), text(a, R.id.loginHeaderTitle));
        assertFalse(view(a, R.id.loginNext).isEnabled());

        type(a, R.id.loginServerAddress, server.getAddress());
        assertTrue(view(a, R.id.loginNext).isEnabled());
        view(a, R.id.loginNext).performClick();
        // the self-signed certificate is not trusted yet: the user is asked, and trusts it
        waitUntil("certificate prompt", () -> dialog(a, OptionsDialogFragment.class) != null);
        DialogFragment prompt = dialog(a, OptionsDialogFragment.class);
        assertEquals(a.getString(R.string.certificateErrorMessage), dialogText(prompt, R.id.alertMessage));
        tap(prompt, R.id.alertRightButton);
        waitUntil("login screen", () -> screen(a) instanceof LoginFragment);
        assertEquals(server.getSha1Fingerprint(), settings().getAllowedThumbprint());
        assertEquals("https://" + server.getAddress(), settings().getServerAddress());
        assertEquals(a.getString(R.string.loginHeaderTitleSignIn), text(a, R.id.loginHeaderTitle));

        login(a, "alice", "alice123");
        assertTrue(screen(a) instanceof WelcomeFragment);
        assertEquals("ALICE", text(a, R.id.loginWelcomeName));
        assertEquals("AT", text(a, R.id.loginAvatar));
        assertEquals(1, server.store().devices.size());
        Store.Device device = server.store().devices.values().iterator().next();
        assertEquals("alice", device.user);
        assertEquals(device.uid, settings().getDeviceId());
        assertEquals(device.secret, settings().getSharedSecret());
        assertEquals(1, server.store().sessionCount());
        assertNotNull("the first sign-in makes the local file key", registry().get(KeyHolder.class).getKey());
        // the session start stores the Personal folder of the server's root listing
        waitUntil("personal folder", () -> settings().getHomeFolder() != null);
        assertTrue(settings().getHomeFolder(), settings().getHomeFolder().endsWith("Personal"));

        advance(4000);
        assertEquals(FileBrowserActivity.class.getName(), startedActivity(a));
        assertTrue(a.isFinishing());
    }

    /** A returning user (alice): signed in, the app's container made anew and its transfer service run by the host. */
    private void returningUser() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        hostRunsTransferService();
        ((MelterioApplication) RuntimeEnvironment.getApplication()).createContainer();
    }

    /** A signed-in user starting the app again (a new process: a new container) goes from the splash to the file browser. */
    @Test
    public void returningUserOpensTheFileBrowser() throws Exception {
        returningUser();
        Activity a = launch();
        assertTrue(screen(a) instanceof LoginSplashFragment);
        waitUntil("file browser", () -> {
            advance(100);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        assertEquals(FileBrowserActivity.class.getName(), startedActivity(a));
        assertEquals(1, server.store().devices.size());
        assertTrue("the device signed in again", server.store().sessionCount() > 1);
        waitUntil("personal folder", () -> settings().getHomeFolder() != null);
    }

    /** The returning user's sign-in reports the device (app version, model, system, id) to its device object on the server. */
    @Test
    public void signInReportsTheDeviceInfo() throws Exception {
        returningUser();
        launch();
        Store.Device device = server.store().devices.values().iterator().next();
        waitUntil("device info", () -> "Android".equals(device.info.get("platform")));
        assertEquals("6.4.33", device.info.get("melterioMobileVersion"));
        assertEquals(android.os.Build.MODEL, device.info.get("hostname"));
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, device.info.get("osName"));
        assertEquals(registry().get(app.transport.AccountInfo.class).getDeviceId(), device.info.get("uniqueId"));
    }

    /** A portal link tapped in another app (any server): the system resolves it to the app's first screen, which hands it to the browser. */
    @Test
    public void portalLinkOpenedElsewhereReachesTheBrowser() throws Exception {
        returningUser();
        String link = "https://" + server.getAddress() + "/ServicesPortal/link/" + server.store().addPublicLink("alice", "Personal/docs", "ReadOnly").key;
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen takes the link", to);
        assertEquals(LoginActivity.class.getName(), to.activityInfo.name);
        Activity a = Robolectric.buildActivity(LoginActivity.class, view.setClassName(to.activityInfo.packageName, to.activityInfo.name)).setup().get();
        waitUntil("file browser", () -> {
            advance(100);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getDataString());
    }

    @Test
    public void addressHelpExplainsTheAddress() throws Exception {
        Activity a = launch();
        assertTrue(firstScreen(a) instanceof ServerAddressFragment);
        view(a, R.id.loginAddressHelp).performClick();
        idle();
        DialogFragment help = dialog(a, AlertDialogFragment.class);
        assertEquals(a.getString(R.string.loginAdressHelpMessage), dialogText(help, R.id.alertMessage));
        assertEquals(a.getString(R.string.loginCloseHelpDialog), dialogText(help, R.id.alertLeftButton));
        tap(help, R.id.alertLeftButton);
        assertNull(dialog(a, AlertDialogFragment.class));
        assertTrue(screen(a) instanceof ServerAddressFragment);
    }

    /** From the first screen through the address to "forgot password": the WebView the portal's page loads in. */
    private WebView forgotPasswordPage(Activity a) throws Exception {
        assertTrue(firstScreen(a) instanceof ServerAddressFragment);
        enterAddress(a, server.getAddress(), true);
        view(a, R.id.loginUserPasswordHelp).performClick();
        idle();
        return (WebView) ((ViewGroup) view(a, R.id.previewContainer)).getChildAt(0);
    }

    /** Forgot password opens the portal's reset page in a WebView; back returns to the login form. */
    @Test
    public void forgotPasswordOpensThePortalPage() throws Exception {
        startServer();
        Activity a = launch();
        WebView web = forgotPasswordPage(a);
        assertTrue(screen(a) instanceof ForgotPasswordFragment);
        String url = "https://" + server.getAddress() + "/ServicesPortal/login.html?mobileApp=true#/forgot-password";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page loads (no page under Robolectric): the client hides the mask when it finishes
        assertEquals(View.VISIBLE, view(a, R.id.webview_mask).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, view(a, R.id.webview_mask).getVisibility());
        a.onBackPressed();
        idle();
        assertTrue(screen(a) instanceof LoginFragment);
    }

    /** The portal pages' WebViews trust the certificate the user accepted (no other) and give up on a load after 30 s. */
    @Test
    public void webViewTrustsTheAcceptedCertificateAndTimesOut() throws Exception {
        startServer();
        Activity a = launch();
        WebView web = forgotPasswordPage(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        SslErrorHandler accepted = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(web, accepted, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(server.getCertificate()), url));
        assertTrue(shadowOf(accepted).wasProceedCalled());
        X509Certificate other = ((X509TrustManager) trustManagers()[0]).getAcceptedIssuers()[0];
        SslErrorHandler refused = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(web, refused, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(other), url));
        assertTrue(shadowOf(refused).wasCancelCalled());

        client.onPageStarted(web, url, null);
        advance(10000);
        client.onPageFinished(web, url);
        client.onPageStarted(web, url + "/next", null); // a second load that hangs: only its own timer counts
        advance(20000);
        assertTrue(screen(a) instanceof ForgotPasswordFragment);
        advance(10000);
        assertTrue(screen(a) instanceof LoginFragment);
        assertEquals("Timeout - could not reach Portal", toastText());
    }

    static TrustManager[] trustManagers() throws Exception {
        TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        f.init((KeyStore) null);
        return f.getTrustManagers();
    }

    /** SSO: the activation page ends on <scheme>://activate?ActivationCode=..., which registers the device; a refused code is told. */
    @Test
    public void ssoSignInRegistersWithTheActivationCode() throws Exception {
        startServer().store().webSso = true;
        Activity a = launch();
        assertTrue(firstScreen(a) instanceof ServerAddressFragment);
        enterAddress(a, server.getAddress(), true);
        assertTrue(screen(a) instanceof WebLoginFragment);
        WebLoginFragment sso = (WebLoginFragment) screen(a);
        WebView web = view(a, R.id.webview);
        assertEquals("https://" + server.getAddress() + "/ServicesPortal/activate?scheme=" + sso.activationCode, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, sso.activationCode + "://activate?ActivationCode=unknown"));
        waitUntil("refused code told", () -> a.getString(R.string.invalidUserPasswordErrorMessage).equals(toastText()));
        String last = sso.activationCode + "://activate?ActivationCode=" + server.store().createActivationCode("alice");
        assertTrue(client.shouldOverrideUrlLoading(web, last));
        waitUntil("welcome screen", () -> screen(a) instanceof WelcomeFragment);
        assertEquals("ALICE", text(a, R.id.loginWelcomeName));
        assertEquals("alice", server.store().devices.values().iterator().next().user);
    }

    /** Back steps to the address screen; at the root it forgets the address and restarts the login. */
    @Test
    public void backChangesTheServer() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        Activity a = launch();
        assertTrue(firstScreen(a) instanceof LoginFragment);
        assertEquals(View.VISIBLE, view(a, R.id.loginPrev).getVisibility());
        view(a, R.id.loginPrev).performClick();
        assertEquals("", settings().getServerAddress());
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());

        Activity b = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertTrue(firstScreen(b) instanceof ServerAddressFragment);
        enterAddress(b, server.getAddress(), true);
        assertTrue(screen(b) instanceof LoginFragment);
        view(b, R.id.loginPrev).performClick();
        idle();
        assertTrue(screen(b) instanceof ServerAddressFragment);
    }

    /** Settings -> Sign out -> confirm: the device's settings are wiped and the login starts over. */
    @Test
    public void signOutWipesAndReturnsToLogin() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        hostRunsTransferService();
        s.findViewById(R.id.settingsAccountSignOut).performClick();
        idle();
        DialogFragment confirm = dialog(s, OpenDialogFragment.class);
        assertEquals(s.getString(R.string.areYouSure), dialogText(confirm, R.id.alertTitle));
        tap(confirm, R.id.alertRightButton);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(settings().getDeviceId());
        assertNull(settings().getSharedSecret());
        Activity a = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(firstScreen(a) instanceof ServerAddressFragment);
    }

    /** A device the server no longer knows: the sign-in check says so, logs out and wipes. */
    @Test
    public void revokedDeviceIsLoggedOutAndWiped() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        server.store().devices.clear();
        server.store().expireAllSessions();
        hostRunsTransferService();
        Activity a = launch();
        waitUntil("logout", () -> settings().getDeviceId() == null);
        assertEquals(a.getString(R.string.tokenNotValid), toastText());
        assertNull(settings().getSharedSecret());
        assertTrue(a.isFinishing());
        // the splash may have opened the browser first; the logout's restart of the login is the latest start
        assertEquals(LoginActivity.class.getName(), startedActivity(a));
    }

    /** The passcode limit signs out with an explanation that the login screen shows. */
    @Test
    public void forcedLogoutIsExplained() throws Exception {
        Intent intent = LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "Signed out", "Too many wrong passcodes.", "OK");
        Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        DialogFragment explanation = dialog(a, AlertDialogFragment.class);
        assertEquals("Signed out", dialogText(explanation, R.id.alertTitle));
        assertEquals("Too many wrong passcodes.", dialogText(explanation, R.id.alertMessage));
    }

    /** Without a network the screens show the no-internet notice once. */
    @Test
    public void noInternetNoticeIsShown() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        TextView notice = s.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(s.getString(R.string.no_internet_connection_title), notice.getText().toString());
    }

    // ---------- rules and error paths ----------

    /** Address errors, a refused certificate, a wrong password, and an e-mail typed as the address. */
    @Test
    public void addressAndLoginErrorsKeepTheUserOnTheForm() throws Exception {
        startServer();
        Activity a = launch();
        assertTrue(firstScreen(a) instanceof ServerAddressFragment);
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        enterAddress(a, "127.0.0.1:" + port, true);
        assertTrue(screen(a) instanceof ServerAddressFragment);
        assertEquals(a.getString(R.string.connectionTimeoutErrorMessage), toastText());

        enterAddress(a, server.getAddress(), false);
        assertTrue(screen(a) instanceof ServerAddressFragment);
        assertEquals(a.getString(R.string.sslErrorMessage), toastText());
        assertNull(settings().getAllowedThumbprint());

        // the harmless mistake: the user's e-mail address instead of the server's
        enterAddress(a, "alice@" + server.getAddress() + " ", true);
        assertTrue(screen(a) instanceof LoginFragment);
        assertEquals("https://" + server.getAddress(), settings().getServerAddress());

        login(a, "alice", "wrong");
        assertTrue(screen(a) instanceof LoginFragment);
        assertEquals(a.getString(R.string.invalidUserPasswordErrorMessage), toastText());
        assertTrue(server.store().devices.isEmpty());
        login(a, "alice", "alice123");
        assertTrue(screen(a) instanceof WelcomeFragment);
    }

    /** A managed configuration names the server: the login screen comes first, without the address step or Back. */
    @Test
    public void managedServerAddressStartsAtTheLoginScreen() throws Exception {
        startServer();
        server.store().users.get("bob").lastName = ""; // the avatar then shows the first initial alone
        Bundle config = new Bundle();
        config.putString("serverAddress", server.getAddress());
        RestrictionsManager rm = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(rm).setApplicationRestrictions(config);
        Activity a = launch();
        assertTrue(firstScreen(a) instanceof LoginFragment);
        assertEquals(View.GONE, view(a, R.id.loginPrev).getVisibility());
        assertEquals(View.GONE, view(a, R.id.loginHeaderStep).getVisibility());
        assertEquals("https://" + server.getAddress(), settings().getServerAddress());
        type(a, R.id.loginUserName, "bob");
        type(a, R.id.loginPassword, "bob123");
        view(a, R.id.loginNext).performClick();
        waitUntil("certificate prompt", () -> dialog(a, OptionsDialogFragment.class) != null);
        tap(dialog(a, OptionsDialogFragment.class), R.id.alertRightButton);
        waitUntil("welcome screen", () -> screen(a) instanceof WelcomeFragment);
        assertEquals("BOB", text(a, R.id.loginWelcomeName));
        assertEquals("B", text(a, R.id.loginAvatar));
        assertEquals("bob", server.store().devices.values().iterator().next().user);
    }

    /** The MobileIron agent hands over its configuration: the service rebroadcasts it as config_intent and starts the agent's applied intent. */
    @Test
    public void mobileIronConfigIsRebroadcastAndApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle config = new Bundle();
        config.putString("serverAddress", "portal.test");
        Intent applied = new Intent("com.mobileiron.CONFIG_APPLIED").setClassName("com.mobileiron", "com.mobileiron.ConfigService");
        Intent handle = new Intent("com.mobileiron.HANDLE_CONFIG").setPackage(app.getPackageName())
                .putExtra("config", config).putExtra("configAppliedIntent", applied);
        assertEquals(MobileIronConfigReceiver.class.getName(), app.getPackageManager().resolveService(handle, 0).serviceInfo.name);
        Robolectric.buildIntentService(MobileIronConfigReceiver.class, handle).create().handleIntent();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("config_intent", broadcast.getAction());
        assertEquals("portal.test", broadcast.getStringExtra("serverAddress"));
        assertTrue(applied.filterEquals(shadowOf(app).getNextStartedService()));
    }

    /** The splash says the connection is slow when the sign-in check has no answer after 10 s. */
    @Test
    public void silentServerShowsTheSlowConnectionNotice() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            settings().setServerAddress("https://127.0.0.1:" + silent.getLocalPort());
            hostRunsTransferService();
            ((MelterioApplication) RuntimeEnvironment.getApplication()).createContainer();
            Activity a = launch();
            advance(9900);
            assertNull(toastText());
            advance(200);
            assertEquals(a.getString(R.string.connectionSlow), toastText());
            assertTrue(screen(a) instanceof LoginSplashFragment);
        }
    }

    /** A server session that expired is opened again by the next call (re-login on the redirect to the login page). */
    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        server.store().expireAllSessions();
        Activity a = launch();
        // the session start's listing got through: it needed a new session
        waitUntil("personal folder", () -> settings().getHomeFolder() != null);
        assertTrue(server.store().sessionCount() > 0);
        assertNull(toastText());
    }

    /** Offline with a stored account: the sign-in check opens the file browser (offline mode). */
    @Test
    public void offlineSignInOpensTheBrowser() throws Exception {
        TestPortal portal = TestPortal.start();
        server = portal.server;
        portal.signIn("alice", "alice123");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        Activity a = launch();
        waitUntil("file browser", () -> {
            advance(100);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        assertEquals(FileBrowserActivity.class.getName(), startedActivity(a));
    }
}
