/*
 * Receives files shared from other apps and uploads them to a chosen server folder. Every resume
 * runs a sign-in check, and LoginResultCallback then calls handleIntent. One file gets a form for
 * its name and target folder; several files go straight to a folder picker, and each is queued
 * through ExternalFileUploader. All uploads share permissionHandler, which holds uploads waiting
 * for storage permission until onRequestPermissionsResult answers. Folder picks return to
 * onActivityResult with code 1 for a single file or 2 for several; in the second case the screen
 * shows progress until a broadcast reports the batch done.
 */
package com.melterio.upload.externalUpload;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.signin.SignInQuery;
import app.platform.PlainActivity;
import app.policy.DefaultPolicy;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.StringUtils;
import app.transport.Requester;
import app.transport.StreamSource;
import app.transport.UserSettings;
import app.transport.ViewController;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class ExternalUploadActivity extends PlainActivity implements ExternalFileUploader.UploadListener {
    EditText fileNameEdit;
    TextSwitcher folderSwitcher;
    String folderHref;
    String uploadName;
    private ArrayList<Uri> pendingUris;
    /**
     * Saved across recreation so the multi-file folder picker opens once, although handleIntent
     * runs again after every resume.
     */
    private boolean multipleHandled;
    private ServiceRegistry services;
    /**
     * One handler for the whole screen, so a single permission answer reaches every upload queued
     * in it.
     */
    StoragePermissionHandler permissionHandler = new StoragePermissionHandler(this);
    private Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_upload_activity);

        if (!requiresAuthentication())
            return;

        if (null == savedInstanceState) {
            multipleHandled = false;
        } else {
            multipleHandled = savedInstanceState.getBoolean("alreadyHandleMultiple", false);
        }
        // An empty name lets handleIntent take the stream's own name; a name typed before picking
        // a folder is stored here by SelectFolderClickListener and then kept.
        uploadName = "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!requiresAuthentication())
            return;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!requiresAuthentication())
            return;

        // The service lookup is fetched once and reused; handleIntent and onActivityResult may
        // replace it.
        if (null == services) services = getServiceLocator();
        Requester requester = services.get(Requester.class);
        SignInQuery.SignInRequest request = new SignInQuery.SignInRequest();
        request.forceServer = false;
        // Runs on every resume, including the return from the folder picker, so handleIntent runs
        // again each time sign-in succeeds.
        requester.execute(request, services, new LoginResultCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        final String service = "com.good.gdservice.transfer-file";
        Logger.log(Log.VERBOSE, "GDTransferFileService", "onDestroy ExternalUploadActivity removePendingMessage");
        // Clears any message the policy still holds for this service key whenever the screen is
        // destroyed.
        DefaultPolicy defaultPolicy = getServiceLocator().get(DefaultPolicy.class);

        defaultPolicy.removePendingMessage(service);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flag so a recreated screen does not open the multi-file picker a second time.
        outState.putBoolean("alreadyHandleMultiple", multipleHandled);
    }

    /**
     * Also binds fileNameEdit, which both click listeners read, so this must run before either
     * button is tapped; the name must not be null.
     */
    void fillFileName(String name) {
        fileNameEdit = (EditText) findViewById(R.id.extUpFileName);
        fileNameEdit.setText(name);
        int i = name.lastIndexOf('.');
        // Selects the base name without its extension, so typing replaces only that part. For
        // example, "report.pdf" has its last dot at index 6, so "report" is selected, and
        // "a.tar.gz" selects "a.tar". A name with no dot is selected whole.
        fileNameEdit.setSelection(0, -1 == i ? name.length() : i);
        fileNameEdit.clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from SelectFolderClickListener for a single file; code 2 comes from
        // handleIntent for several files.
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                // This undoes the dimming applied when no folder was set, because a folder is now
                // chosen.
                uploadButton.setEnabled(true);
                uploadButton.animate().alphaBy(1.f).start();
                folderHref = data.getStringExtra("folderHref");
                // The label comes from FileBrowserAdapter2.isServerVersionAbove for the chosen
                // href, which is the same call setupFolderSwitcher uses.
                String folderName = new FileBrowserAdapter2(this, services).isServerVersionAbove(folderHref);
                folderSwitcher.setText(StringUtils.ellipsize(folderName, 25, 10));
            }
        }
        else if (2 == requestCode) {
            if (RESULT_OK == resultCode) {
                // onActivityResult runs before onResume, so after recreation the lookup may not be
                // set yet; it is fetched here before use.
                services = getServiceLocator();
                folderHref = data.getStringExtra("folderHref");
                // Each shared stream starts its own upload, named after the stream. Uploads that
                // need permission queue in permissionHandler in this order.
                for(Uri uri : pendingUris) {
                    StreamSource.StreamFactory streamFactory = services.get(StreamSource.StreamFactory.class);
                    StreamSource streamSource = streamFactory.create(uri.toString());
                    startUpload(uri.toString(), streamSource.getName());
                }
                // An end-of-batch marker with an empty name is sent after every file in the batch.
                // It is no file, so it needs no storage permission, but while files wait for it,
                // it waits with them.
                permissionHandler.runAfterWaiting(new UploadPermissionCallback(null, services.get(ViewController.class), "multi_upload_end_batch:", StringUtils.urlDecode(folderHref) + "/"));
                // Registered once per batch; UploadDoneReceiver unregisters itself and closes the
                // screen when the done flag arrives.
                registerReceiver(new UploadDoneReceiver(this), new IntentFilter("multi_upload_action"));
                // Hides the form and buttons, since a batch needs no further input.
                showUploadProgress();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request code that StoragePermissionHandler uses for every storage
            // request.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    permissionHandler.onPermissionGranted();
                    // A single upload waited for this answer to close the screen.
                    if (!multipleHandled) finish();
                } else {
                    // User declined permission request
                    showErrorMessage(getString(R.string.storagePermissionNoPermission));
                    // Uploads still waiting in the handler are not started, because the screen
                    // closes.
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Expects a non-null send or send-multiple action, as LoginResultCallback checks; because it
     * runs after each successful sign-in, every step must tolerate repeats.
     */
    void handleIntent(Intent intent, String action) {
        if (shouldRequirePasscode())
            return;

        String uri = "";

        if (action.equalsIgnoreCase("android.intent.action.SEND_MULTIPLE")) {
            // The list is re-read on each call, so onActivityResult can use it when the picker
            // returns.
            pendingUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (!multipleHandled) {
                // Passes the file count and the shared transition name; on the first call
                // folderHref may still be null.
                Intent folderBrowser = FolderBrowserActivity.createSingleIntent(this, getString(R.string.extUpUpload), getString(R.string.extUpSelectFolder), pendingUris.size(), "externalUploadToFolderBrowser", folderHref);
                startActivityForResult(folderBrowser, 2);
                multipleHandled = true;
            }
            return;
        }
            Toolbar toolbar = (Toolbar) findViewById(R.id.extUpToolbar);
            setSupportActionBar(toolbar);
            String title = getString(R.string.extUpActivityTitle);
            getSupportActionBar().setTitle(title);

            services = getServiceLocator();
            UserSettings userSettings = services.get(UserSettings.class);
            // Keeps a folder already picked across resumes. Otherwise it uses the home folder, or
            // an empty string, which disables uploading below.
            if (null == folderHref) {
                folderHref = userSettings.getHomeFolder();
                if (null == folderHref) {
                    folderHref = "";
                }
            }
            bindCancelButton();
            if (action.equalsIgnoreCase(Intent.ACTION_SEND) && intent.hasExtra(Intent.EXTRA_STREAM)) {
                // An extra that is not a Uri leaves the path empty.
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri ? ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).toString() : "";
                StreamSource.StreamFactory streamFactory2 = services.get(StreamSource.StreamFactory.class);
                StreamSource streamSource2 = streamFactory2.create(uri);
                // A non-empty name is one the user typed earlier, so it wins over the stream's
                // name.
                if (0 == uploadName.length()) uploadName = streamSource2.getName();
            }
            // The path is fixed into a new listener each time this runs.
            setupUploadButton(uri);
            setupFolderSwitcher();
            setupSelectFolderButton();
            // With no target folder, the button stays dim and disabled until a pick with code 1
            // re-enables it.
            if (folderHref.isEmpty()) {
                uploadButton.setEnabled(false);
                uploadButton.setAlpha(0.2f);
            }
        }

    private void setupSelectFolderButton() {
        final Button button = (Button) findViewById(R.id.extUpSelectFolder);
        button.setOnClickListener(new SelectFolderClickListener(this));
    }

    private void setupUploadButton(final String uploadPath) {
        uploadButton = (Button) findViewById(R.id.extUpUpload);
        uploadButton.setOnClickListener(new UploadClickListener(this, uploadPath));
    }

    private void bindCancelButton() {
        final Button cancelButton = (Button) findViewById(R.id.extUpCancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Swaps the form and buttons for a progress bar while a batch uploads.
     */
    private void showUploadProgress() {
        final RelativeLayout buttonsLayout = (RelativeLayout) findViewById(R.id.external_upload_buttons);
        final RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.external_upload_layout);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.extUploadProgressBar);
        buttonsLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A null path uploads nothing. The target is the decoded folder joined to the name with one
     * slash. All uploads share permissionHandler, so one permission result reaches every upload
     * that waits for it.
     */
    void startUpload(String path, String name) {
        if (null != path) {
            ExternalFileUploader uploader = new ExternalFileUploader();
            final ViewController dataSource = services.get(ViewController.class);
            uploader.upload(path, StringUtils.urlDecode(folderHref) + "/" + name, dataSource, permissionHandler, this);
        }
    }

    private void setupFolderSwitcher() {
        // Repeated calls from handleIntent must not add more views, since a TextSwitcher accepts
        // exactly two children.
        if (folderSwitcher != null) return;
        folderSwitcher = (TextSwitcher) findViewById(R.id.extUpCurentFolder);
        folderSwitcher.setInAnimation(this, android.R.anim.slide_in_left);
        folderSwitcher.setOutAnimation(this, android.R.anim.slide_out_right);
        TextView firstView = new TextView(this);
        setTextAppearanceCompat(firstView, R.style.extUpFolderName);
        folderSwitcher.addView(firstView);
        TextView tv = new TextView(this);
        setTextAppearanceCompat(tv, R.style.extUpFolderName);
        folderSwitcher.addView(tv);
        FileBrowserAdapter2 browser = new FileBrowserAdapter2(this, services);
        // Sets the first label without animation; later labels from onActivityResult use the slide
        // animations.
        folderSwitcher.setCurrentText(browser.isServerVersionAbove(folderHref));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This name matches the one that SelectFolderClickListener and the multi-file intent
            // pass, so the label animates into the browser.
            folderSwitcher.setTransitionName("externalUploadToFolderBrowser");
        }
    }
}
