/*
 * Runs the login screen flow. onStart and onResume create a LoginController, and showWarning
 * chooses the next fragment from the configured server address. onResume then shows a splash,
 * schedules a ten-second slow-connection warning and attaches itself to the controller. The
 * controller's callbacks cancel that warning and, once the splash has been visible for at least
 * 500 ms, either show the chosen fragment or open the file browser. The stateSaved flag blocks
 * fragment transactions from onSaveInstanceState until the next onStart. A successful login
 * replaces everything with WelcomeFragment.
 */
package com.melterio.MELTERIOMobile;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import app.assets.AssetReader;
import app.platform.PlainActivity;
import app.policy.DefaultPolicy;
import app.refcount.ReferenceTracker;
import app.register.RegisterQuery;
import app.session.ApiException;
import app.session.Logger;
import app.transport.TokenProvider;
import app.transport.UserSettings;
import com.melterio.views.AlertDialogFragment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pt.ptempresas.android.dvirtual360.R;

public class LoginActivity extends PlainActivity implements LoginController.SessionHandler {

    /**
     * Reopens this activity carrying a "logoutExplanation" bundle. showLogoutExplanation turns
     * that bundle into an alert dialog once and then removes the extra.
     */
    public static Intent createIntent(Context context, String header, String message, String buttonText) {

        Bundle logoutExplanation = new Bundle();
        logoutExplanation.putString("header", header);
        logoutExplanation.putString("message", message);
        logoutExplanation.putString("buttonText", buttonText);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("logoutExplanation", logoutExplanation);
        return intent;
    }

    /**
     * Set by the controller through setCredentialsListener. showMessage dereferences it without a
     * check, so it must be set before credentials arrive.
     */
    private LoginController.CredentialsListener callback;
    /**
     * Holds the pending ConnectionSlowRunnable from onResume. It is cleared by setServerListener,
     * showOfflineMode, onSaveInstanceState and onLoggedOut.
     */
    private android.os.Handler slowConnectionHandler;

    /**
     * Chosen by showWarning and shown later by ShowFragmentRunnable, so showWarning must run
     * before that runnable fires.
     */
    Fragment currentFragment;
    /**
     * True from onSaveInstanceState until the next onStart. While it is set, showFragment and
     * onLoginResult return early, because committing a transaction after state is saved throws
     * IllegalStateException.
     */
    private boolean stateSaved;

    public LoginController.ServerListener pendingCallback;
    private Handler delayHandler;
    /**
     * Set in onResume right after the splash is shown. The server and offline callbacks subtract
     * it from the current time to learn how long the splash has been visible.
     */
    private long startTime;
    private LoginController loginManager;
    private Fragment splashFragment;

    @Override
    public void setCredentialsListener(LoginController.CredentialsListener callback) {
        this.callback = callback;
    }

    /**
     * Called by the controller once the server answers. It cancels the slow-connection warning,
     * then shows currentFragment after whatever remains of the 500 ms splash minimum.
     */
    @Override
    public void setServerListener(LoginController.ServerListener callback) {

        Handler handler = slowConnectionHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        long delta = System.currentTimeMillis() - startTime;
        // Remaining splash time, clamped at zero. For example, 120 ms elapsed gives a 380 ms wait,
        // and 700 ms elapsed gives 0, so the runnable is posted for the next loop pass.
        final long wait = Math.max(0, 500 - delta);

        pendingCallback = callback;

        delayHandler = new android.os.Handler();
        delayHandler.postDelayed(new ShowFragmentRunnable(this), wait);
    }

    /**
     * Offline counterpart of setServerListener: it keeps the same 500 ms splash minimum, then
     * OpenFileBrowserRunnable leaves login for the file browser.
     */
    @Override
    public void showOfflineMode() {

        Handler handler = slowConnectionHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // keep the splash screen up for at least half a second
        long delta = System.currentTimeMillis() - startTime;
        final long wait = Math.max(0, 500 - delta);

        delayHandler = new android.os.Handler();
        delayHandler.postDelayed(new OpenFileBrowserRunnable(this), wait);
    }

    /**
     * Replaces the loginFragment container, tagging the fragment with its class name. Every
     * fragment except the splash fades in and out, and a back-stack entry is added only when
     * allowBackStack is true.
     */
    void showFragment(Fragment fragment, boolean allowBackStack) {
        if (stateSaved) {
            Logger.log(Log.DEBUG, "Login", "onSaveInstanceStateWasCallled was called");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (!splashFragment.equals(fragment)) {
            transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        }
        String name = fragment.getClass().getName();
        if (allowBackStack) {
            transaction.addToBackStack(name);
        }
        transaction.replace(R.id.loginFragment, fragment, name);
        transaction.commit();
        // Releases the reference-tracker entry named "LoginServerAddressFragment" whenever the
        // shown fragment's class name contains that text.
        if (name.contains("LoginServerAddressFragment")) {
            ReferenceTracker refTracker = getServiceLocator().get(ReferenceTracker.class);
            refTracker.release("LoginServerAddressFragment");

        }

    }

    /**
     * Forwards to the controller's credentials listener. WebLoginFragment calls it with null user
     * and password and the activation code as the third argument.
     */
    public void showMessage(String user, String password, String otp) {

        callback.onCredentials(user, password, otp);

    }

    /**
     * Cancels both handlers first, so no delayed runnable touches the finishing instance, then
     * restarts this activity with its own intent. The zero transitions around finish and
     * startActivity suppress the close and open animations.
     */
    public void onLoggedOut() {

        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (slowConnectionHandler != null) {
            slowConnectionHandler.removeCallbacksAndMessages(null);
            slowConnectionHandler = null;
        }

        final Intent intent=getIntent();
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void goToMain() {

        showFragment(new WebLoginFragment(), true);
    }

    /**
     * Resolves the server address in order: the predefinedServerAddress resource, then
     * TokenProvider.getToken(), then the stored user setting. With an address it prepares the web
     * or credential login fragment and registers it with the controller; without one it prepares
     * ServerAddressFragment.
     */
    @Override
    public void showWarning() {

        Bundle args = new Bundle();

        UserSettings userSettings = getServiceLocator().get(UserSettings.class);
        // Web SSO is on when this resource text, lowercased, equals "true", or when the stored
        // settings report SSO.
        Boolean hasWebSso = getResources()
                .getString(R.string.predefinedServerAddressHasWebSso, "false")
                .toLowerCase()
                .equals("true");
        hasWebSso = hasWebSso || userSettings.hasSso();

        String address = getResources().getString(R.string.predefinedServerAddress);

        if (address == null || address.isEmpty()) {
            TokenProvider remoteConfigResolver = getServiceLocator().get(TokenProvider.class);
            address = remoteConfigResolver.getToken();
        }

        if (address == null || address.isEmpty()) {
            address = userSettings.getServerAddress();
        }

        if (address != null && !address.isEmpty()) {
            address = "https://" + address.replace("https://", "");
            userSettings.setServerAddress(address);

            LoginController.LoginListener loginListener;
            if (hasWebSso) {
                WebLoginFragment webLoginFragment = new WebLoginFragment();
                loginListener = webLoginFragment;
                currentFragment = webLoginFragment;
            } else {
                LoginFragment loginFragment = new LoginFragment();
                loginListener = loginFragment;
                currentFragment = loginFragment;
            }
            // loginManager is non-null here because onResume creates it before calling this
            // method.
            loginManager.setLoginListener(loginListener);
            args.putBoolean("showPrev", true);
        } else {
            ServerAddressFragment serverAddressFragment = new ServerAddressFragment();

            currentFragment = serverAddressFragment;

            // The postfix list is passed only when the resource array has at least one entry.
            String[] postfix = getResources().getStringArray(R.array.serverAddressPostfixArray);
            if (postfix != null && postfix.length > 0) {
                args.putStringArray("mServerAddressPostfixArray", postfix);
            }
        }

        currentFragment.setArguments(args);

    }

    /**
     * With readAgain false, default values from preferences.xml are written only on the first run.
     */
    private void loadPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public void onBackPressed() {

        // Back pops one fragment added with a back-stack entry, such as the one from goToMain.
        // When no entry is left, it closes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.login_activity);

        // Finishes right away when the transfer-file policy is restricted, before any login state
        // is built.
        DefaultPolicy policy = getServiceLocator().get(DefaultPolicy.class);
        if(policy.isRestricted("com.good.gdservice.transfer-file")) {
            Logger.log(Log.VERBOSE, "GDTransferFileService", "LoginActivity finish");
            finish();
            return;
        }
        if (!requiresAuthentication()) {
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Order matters here. The controller must exist before showWarning registers a listener on it,
     * and currentFragment must be chosen before the splash timer can show it. startTime is set
     * before attachSession, so any callback that call triggers measures the splash time correctly.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (!requiresAuthentication()) {
            return;
        }

        if (shouldRequirePasscode()) {
            return;
        }
        DefaultPolicy policy = getServiceLocator().get(DefaultPolicy.class);
        if(policy.isRestricted("com.good.gdservice.transfer-file")) {
            Logger.log(Log.VERBOSE, "GDTransferFileService", "Have pending transfer message, finish the LoginActivity");
            finish();
            return;
        }
        // onStart normally creates the controller. This covers the case where onStart returned
        // early and onResume still gets this far.
        if (loginManager == null) {
            loginManager = new LoginController(getServiceLocator());
        }

        showWarning();
        showLogoutExplanation();
        loadPreferences();

        splashFragment = new LoginSplashFragment();

        // The splash is shown only when no passcode is required.
        if (!shouldRequirePasscode()) {
            showFragment(splashFragment, false);
        }

        slowConnectionHandler = new android.os.Handler();
        // 10 seconds becomes 10000 ms. The callbacks cancel it unless the server is slower than
        // that.
        slowConnectionHandler.postDelayed(new ConnectionSlowRunnable(this), TimeUnit.SECONDS.toMillis(10));

        startTime = System.currentTimeMillis();

        loginManager.attachSession(this);
    }

    private void showLogoutExplanation() {

        Bundle logoutExplanation = getIntent().getBundleExtra("logoutExplanation");
        if (logoutExplanation != null) {
            String title = logoutExplanation.getString("header");
            String message = logoutExplanation.getString("message");
            String buttonName = logoutExplanation.getString("buttonText");

            DialogFragment modalDialog = AlertDialogFragment.newInstance(title, message, buttonName, null);
            modalDialog.show(getFragmentManager(), modalDialog.getClass().getSimpleName());
            // getIntent returns the same intent on later resumes, so removing the extra keeps the
            // dialog from appearing again.
            getIntent().removeExtra("logoutExplanation");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending runnables are also cancelled below, because they would try fragment transactions
        // that stateSaved now blocks.
        stateSaved = true;
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (slowConnectionHandler != null) {
            slowConnectionHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets stateSaved so transactions are allowed again. When authentication is needed and no
     * passcode is required, it always replaces any existing controller with a new one.
     */
    @Override
    protected void onStart() {

        super.onStart();
        stateSaved = false;

        if (!requiresAuthentication()) {
            return;
        }

        if (shouldRequirePasscode()) {
            return;
        }

        loginManager = new LoginController(getServiceLocator());
    }

    @Override
    protected boolean isNoInternetState() {
        return false;
    }

    @Override
    public void showLoginError(ApiException.ErrorCode errorCode, String userName) {

        super.showError(errorCode, userName);
    }

    /**
     * Clears the back stack and fades to WelcomeFragment, unless state has been saved.
     */
    @Override
    public void onLoginResult(RegisterQuery.RegisterResult associationMessage) {

        if (stateSaved) {
            Logger.log(Log.DEBUG, "Login", "onSaveInstanceStateWasCallled was called");
            return;
        }

        popAllBackStack();
        Fragment fragment = new WelcomeFragment();
        FragmentTransaction transaction  = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);

        Bundle bundle = new Bundle();

        // The result's token, deviceId and secret become the userFirstName, userLastName and
        // userAvatarRawData arguments that WelcomeFragment reads.
        bundle.putString("userFirstName", associationMessage.token);
        bundle.putString("userLastName", associationMessage.deviceId);
        bundle.putByteArray("userAvatarRawData", associationMessage.secret);

        fragment.setArguments(bundle);

        transaction.replace(R.id.loginFragment, fragment, "mainFragment");
        transaction.commit();
    }

    public LoginController getLoginController() {
        return loginManager;
    }

    /**
     * Reads the "has-remote-config" string from the appConfig.json asset. A read or parse failure
     * leaves "false".
     */
    @Override
    public boolean isLoggedIn() {

        String remoteConf = "false";
        try {
            String appConfig = AssetReader.readAsset(this, "appConfig.json");
            JSONObject json = new JSONObject(appConfig);
            remoteConf = json.getString("has-remote-config");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parseBoolean ignores case, and any text other than "true" yields false.
        return Boolean.parseBoolean(remoteConf);
    }

    /**
     * Ignores the intent it is given and logs out.
     */
    @Override
    public void launchIntent(Intent intent) {
        logout(null);
    }
}
