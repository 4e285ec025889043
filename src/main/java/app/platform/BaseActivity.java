/*
 * Shared activity base that turns backend error codes into on-screen messages or dialogs, watches
 * connectivity, gates screens behind a passcode and performs logout. onResume registers the
 * activity in the service registry as the StatusProvider and picks between the passcode screen and
 * lockSession. It then checks the network and subscribes a ConnectivityListener, which onPause
 * removes again. The two certificate prompts are called from a non-UI thread: they post a dialog
 * task to the UI thread and park on a semaphore that onOptionSelected releases with the chosen
 * button. Every registry lookup goes through getServiceLocator, which may first pass the registry
 * through a Transformer named in the launching intent.
 */
package app.platform;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.transport.Lifecycle;
import app.transport.StatusProvider;
import app.transport.SyncState;
import app.transport.Transformer;
import app.transport.UserSettings;

import com.melterio.MELTERIOMobile.LoginActivity;
import com.melterio.core.application.BaseApplication;
import com.melterio.core.application.MelterioApplication;
import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.security.PasscodeActivity;
import com.melterio.views.ActionToast;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.SnackbarHelper;
import com.melterio.views.dialogs.OptionsDialogFragment;

import java.util.Locale;
import java.util.concurrent.Semaphore;

import pt.ptempresas.android.dvirtual360.R;

import storage.file.FileSystemManager;

public class BaseActivity extends AppCompatActivity implements StatusProvider,
        OptionsDialogFragment.OptionListener {
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Answer recorded by onOptionSelected and returned by the waiting certificate prompt; it is
     * true only for the right-hand button.
     */
    private boolean lastDialogResult;
    /**
     * Zero-permit semaphore that exists only while a certificate prompt is waiting; it is null
     * otherwise, so option clicks outside a prompt release nothing.
     */
    private Semaphore dialogSemaphore;
    /**
     * Registered in onResume and removed in onPause, so connectivity callbacks reach only a
     * resumed activity.
     */
    private Lifecycle.Disposable connectivityListener;
    /**
     * Single reusable message toast, recreated on each resume and created lazily in
     * showErrorMessage.
     */
    private ActionToast messageDialog;

    /**
     * Instantiates the named class by reflection through its no-argument constructor, casts it to
     * Transformer and returns the registry it produces. Any failure, such as an unknown class, a
     * missing constructor or a class that is not a Transformer, is logged at verbose level and the
     * incoming registry is returned unchanged.
     */
    private ServiceRegistry applyModule(ServiceRegistry locator, String className) {
        try {
            Transformer mod = (Transformer) Class.forName(className).newInstance();
            locator = mod.transform(locator);
        }
        catch (Exception e) {
            Logger.log(Log.VERBOSE, logTag, "Fail initiate " + className);
        }
        return locator;
    }

    /**
     * Precondition: the activity must have a support action bar, because the returned bar is used
     * without a null check.
     */
    public static void setDelegateFlag(AppCompatActivity activity, boolean flag) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(flag);
    }

    /**
     * Judges layout direction from the first character of the default locale's display name.
     * Directionality values 1 and 2 are Character.DIRECTIONALITY_RIGHT_TO_LEFT and
     * DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC, so a display name written in Hebrew or Arabic script
     * yields true and one in Latin script yields false.
     */
    protected static boolean isRightToLeft() {
        Locale localeDefault = Locale.getDefault();
        String testStr = localeDefault.getDisplayName();
        char c = testStr.charAt(0);
        final byte rtl = 1;
        final byte rtlArabic = 2;
        byte directionality = Character.getDirectionality(c);
        boolean result = directionality == rtl || directionality == rtlArabic;
        return result;
    }

    /**
     * Uses the same argument keys as the storage dialog below and reuses that dialog's button
     * label.
     */
    private void showNotEnoughQuotaDialog() {
        DialogFragment dialog = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        String title = getString(R.string.notEnoughQuotaTitle);
        String text = getString(R.string.notEnoughQuotaMessage);
        String button = getString(R.string.previewNotEnoughStorageButtonText);
        bundle.putString("alertTitle", title);
        bundle.putString("alertMessage", text);
        bundle.putString("rightButtonText", button);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), AlertDialogFragment.class.getName());
    }

    /**
     * Shown for NOT_ENOUGH_STORAGE_SPACE in showError; only the title, message and right button
     * text are supplied.
     */
    private void showPreviewNotEnoughStorageDialog() {
        DialogFragment dialog = new AlertDialogFragment();
        Bundle f = new Bundle();
        String title = getString(R.string.previewNotEnoughStorageTitle);
        String text = getString(R.string.previewNotEnoughStorageMessage);
        String button = getString(R.string.previewNotEnoughStorageButtonText);
        f.putString("alertTitle", title);
        f.putString("alertMessage", text);
        f.putString("rightButtonText", button);
        dialog.setArguments(f);
        dialog.show(getFragmentManager(), AlertDialogFragment.class.getName());
    }

    // Blocks the calling thread until the dialog answer arrives in onOptionSelected.
    @Override
    public boolean showCertificateErrorAndWait() {
        // A fresh zero-permit semaphore per prompt means acquire cannot succeed until
        // onOptionSelected releases it. The caller must not be the UI thread, because the dialog
        // task queued next runs there and would never get its turn.
        dialogSemaphore = new Semaphore(0);
        runOnUiThread(new CertificateErrorTask(this));
        try {
            dialogSemaphore.acquire();
            dialogSemaphore = null;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that acquire cleared and treats the interruption as a
            // refusal.
            Thread.currentThread().interrupt();
            return false;
        }
        return lastDialogResult;
    }

    /**
     * Below API 23 (M) only the context-taking overload exists; from M on, the single-argument
     * form is used.
     */
    protected void setTextAppearanceCompat(TextView textView, int apperanceID) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(this, apperanceID);
        } else {
            textView.setTextAppearance(apperanceID);
        }
    }

    public void showToast(Toast toast) {
        toast.show();
    }

    /**
     * Picks a localized string per error code and shows it through showErrorMessage after the
     * switch. Cases that need extra handling show their own message or dialog and return early,
     * and codes not listed show nothing.
     */
    public void showError(ApiException.ErrorCode error, String message) {
        String json;
        switch (error) {
            case SSL_ERROR:
                json = getString(R.string.sslErrorMessage);
                break;
            case NO_CONNECTIVITY:
                json = getString(R.string.noConnectivityErrorMessage);
                break;
            case CONNECTION_TIMEOUT:
                json = getString(R.string.connectionTimeoutErrorMessage);
                break;
            case UNKNOWN_HOST:
                // Only the unknown-host text carries extra detail: the caller's message is
                // appended after a space.
                json = getString(R.string.unknownHostErrorMessage) + " " + message;
                break;
            case INVALID_USER_OR_PASSWORD:
                json = getString(R.string.invalidUserPasswordErrorMessage);
                break;
            case TOO_MANY_TRIES:
                json = getString(R.string.tooManyTriesErrorMessage);
                break;
            case INTERNAL_ERROR:
                // A non-empty server message takes precedence over the generic internal-error
                // text; a null or empty message falls back to that text.
                if ((message != null) && (message.length() > 0)) {
                    showErrorMessage(message);
                } else {
                    json = getString(R.string.internalErrorMessage);
                    showErrorMessage(json);
                }
                return;
            case NETWORK_ERROR:
                json = getString(R.string.networkErrorMessage);
                break;
            case MALFORMED_SERVER_RESPONSE:
                json = getString(R.string.malformServerResponseErrorMessage);
                break;
            case FILE_NOT_FOUND:
                json = getString(R.string.fileNotFoundErrorMessage);
                break;
            case FETCH_FOLDER_ERROR:
                String fetchError;
                // message must be non-null here. One known server token is replaced by a localized
                // text, and any other text is shown verbatim. The exception is the
                // too-many-failed-attempts token, which maps to the passphrase warning.
                if (message.equals("DestinationNotExists")) {
                    fetchError = getString(R.string.destinationNotExists);
                } else {
                    fetchError = message;
                }
                String passphraseError = "TooManyFailedAuthenticationAttemps";
                if (fetchError.equals(passphraseError)) {
                    fetchError = getString(R.string.too_many_wrong_phassphrase_msg);
                }
                showErrorMessage(fetchError);
                return;
            case INVALID_CREDENTIALS:
                showErrorMessage(getString(R.string.tokenNotValid));
                // The message is shown first; logout(null) then wipes the session and sends the
                // user to LoginActivity.
                logout(null);
                return;
            case NOT_ENOUGH_STORAGE_SPACE:
                showPreviewNotEnoughStorageDialog();
                return;
            case PASSPHRASE_REQUIRED:
            // Both codes share the key-generation failure text.
            case FAILED_GENERATE_ENCRYPTION_KEY:
                json = getString(R.string.failedGenerateEncryptionKeyErrorMessage);
                break;
            case NOT_ENOUGH_QUOTA:
                showNotEnoughQuotaDialog();
                return;
            case SERVER_TEMP_DOWN:
                json = getString(R.string.serverTempDown);
                break;
            default:
                return;
        }
        showErrorMessage(json);
    }

    /**
     * Shows a dismissible no-internet snackbar only when isNoInternetState reports that state,
     * then always passes the current online state to the subclass hook.
     */
    public void checkNetworkState() {
        boolean networkErrorOccured = isNoInternetState();
        if (networkErrorOccured) {
            String str = getString(R.string.no_internet_connection_title);
            // Shown with a duration of 10000 in the helper's units and closed early through
            // DismissClickListener on the close action.
            SnackbarHelper dialog = new SnackbarHelper(this, str,
                    10000);
            String close = getString(R.string.close);
            DismissClickListener dismiss = new DismissClickListener(this, dialog);
            dialog.setAction(close, dismiss);
            dialog.showStyled();
        }
        boolean online = isNetworkAvailable();
        // The argument is inverted, so true means offline.
        onOnlineStateChanged(!online);
    }

    /**
     * Hook for subclasses; state is true when no network is available.
     */
    protected void onOnlineStateChanged(boolean state) {
    }

    /**
     * Order matters: user params, stored files and default preferences are wiped, and preference
     * defaults are written back from the preferences XML. Only after that is the application
     * container rebuilt. A null intent means go to LoginActivity; a LoginActivity instance gets
     * onLoggedOut instead of restarting itself.
     */
    protected void logout(Intent intent) {
        BaseApplication application = (MelterioApplication) getApplication();
        ServiceRegistry locator = application.getContainer();
        UserSettings userSettings = locator.get(UserSettings.class);
        userSettings.clearUserParams();

        FileSystemManager fileSystemManager = locator.get(FileSystemManager.class);
        fileSystemManager.clearAll();

        SharedPreferences sharedPreferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit applies the clear synchronously before the defaults are written back.
        editor.clear().commit();
        android.support.v7.preference.PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        application.createContainer();
        if (this instanceof LoginActivity)
            ((LoginActivity) this).onLoggedOut();
        else {
            Intent next = intent;
            if (intent == null) {
                next = new Intent(this, LoginActivity.class);
            }
            // NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back cannot
            // return to signed-in screens.
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
            finish();
        }
    }

    /**
     * Reads the count once and queues that many pops, because popBackStack is asynchronous and the
     * entry count does not shrink during the loop.
     */
    public void popAllBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager
                .getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Subclasses return false to skip the passcode, status-provider and connectivity setup in
     * onResume.
     */
    protected boolean requiresAuthentication() {
        return true;
    }

    /**
     * Assumes the object registered under Lifecycle is a ConnectivityMonitor; the cast throws
     * otherwise.
     */
    public boolean isNetworkAvailable() {
        ServiceRegistry locator = getServiceLocator();
        ConnectivityMonitor monitor = (ConnectivityMonitor) locator.get(Lifecycle.class);
        boolean isOnline = monitor.isConnected();
        return isOnline;
    }

    /**
     * Each call re-reads the intent, so a Transformer named by the testReplacerFullClassName extra
     * is instantiated and applied anew every time. Without that extra, the application's container
     * is returned as is.
     */
    public ServiceRegistry getServiceLocator() {
        MelterioApplication app = (MelterioApplication) getApplication();
        ServiceRegistry locator = app.getContainer();
        String moduleClass = getIntent().getStringExtra("testReplacerFullClassName");
        if (moduleClass != null)
            locator = applyModule(locator, moduleClass);
        return locator;
    }

    /**
     * Runs after a successful passcode entry or when the session is not locked.
     */
    protected void lockSession() {
        MelterioApplication application = (MelterioApplication) getApplication();
        application.ensureInjected();
    }

    @Override
    public void onOptionSelected(int id) {
        // Any id other than the right button, including the left cancel button, counts as a
        // refusal.
        lastDialogResult = id == R.id.alertRightButton;
        // Releases only while a prompt waits; otherwise the result is just recorded.
        if (dialogSemaphore != null) {
            dialogSemaphore.release();
        }
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean showCertificateErrorWithActionAndWait() {
        // Same wait protocol as showCertificateErrorAndWait, but this dialog offers an accept
        // button, and pressing it makes the method return true.
        dialogSemaphore = new Semaphore(0);
        runOnUiThread(new CertificateErrorActionTask(this));
        try {
            dialogSemaphore.acquire();
            dialogSemaphore = null;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
        return lastDialogResult;
    }

    /**
     * Request code 0 is the code that onActivityResult matches to handle the passcode outcome.
     */
    protected void startPasscodeActivity() {
        Intent intent = PasscodeActivity.enterPasscodeIntent(this);
        startActivityForResult(intent, 0);
    }

    /**
     * True only when the sync state is locked and this is not the passcode screen itself, which
     * would otherwise prompt for itself.
     */
    protected boolean shouldRequirePasscode() {
        ServiceRegistry locator = getServiceLocator();
        SyncState syncState = locator.get(SyncState.class);
        return !(this instanceof PasscodeActivity) && syncState.isLocked();
    }

    protected boolean isNoInternetState() {
        ServiceRegistry serviceLocator = getServiceLocator();
        ConnectivityMonitor monitor = (ConnectivityMonitor) serviceLocator.get(Lifecycle.class);
        // claimReport is evaluated first, on every call; the banner also requires the monitor to
        // report no connection.
        return ((monitor.claimReport()) && !(monitor.isConnected()));
    }

    /**
     * Reuses one ActionToast for all messages and populates it without an action button, rather
     * than creating a toast per message.
     */
    public void showErrorMessage(String message) {
        final boolean action = false;
        boolean firstRun = (messageDialog == null);
        if (firstRun)
            messageDialog = new ActionToast(this, "", 1);
        String actionButtonTitle = "";
        messageDialog.populate(this, message, action, actionButtonTitle, null);
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the passcode request (code 0) is handled: success continues into lockSession, and
        // any other result finishes the activity.
        if (requestCode == 0) {
            if (RESULT_OK == resultCode) {
                lockSession();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps window content out of screenshots and non-secure displays for every
        // subclass.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (!requiresAuthentication()) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only file browser screens cancel a still-visible message toast when destroyed.
        if (this instanceof FileBrowserActivity) {
            if (messageDialog != null && messageDialog.getView().isShown()) {
                messageDialog.cancel();
            }
        }
    }

    @Override
    protected void onPause() {
        // Undoes the addListener from onResume before the base pause runs.
        ServiceRegistry locator = getServiceLocator();
        ConnectivityMonitor monitor = (ConnectivityMonitor) locator.get(Lifecycle.class);
        monitor.removeListener(connectivityListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new toast is built on every resume, before the authentication check, so even screens
        // that skip authentication get one.
        messageDialog = new ActionToast(this, "", 1);
        boolean requires = requiresAuthentication();
        if (!requires) {
            return;
        }
        ServiceRegistry locator = getServiceLocator();
        // Registers this activity under StatusProvider, so registry lookups of that type return
        // the resumed screen.
        locator.put(StatusProvider.class, this);
        SyncState syncState = locator.get(SyncState.class);
        boolean isPasscodeActivity = this instanceof PasscodeActivity;
        // The passcode screen skips this check; other screens either launch it when locked or
        // continue straight to lockSession.
        if (!isPasscodeActivity) {
            if (syncState.isLocked()) {
                startPasscodeActivity();
            } else {
                lockSession();
            }
        }
        checkNetworkState();
        // A new listener is built on each resume; it calls checkNetworkState on every connectivity
        // change.
        connectivityListener = new ConnectivityListener(this);
        final ConnectivityMonitor monitor = (ConnectivityMonitor) locator.get(Lifecycle.class);
        monitor.addListener(connectivityListener);
    }
}
