/*
 * Screen that lists uploads in three sections (uploading, recent and failed) plus an empty-state
 * section, and implements UploadsView for a presenter. Every view method wraps its work in a small
 * Runnable passed to runOnUiThread, so the presenter may call from any thread. runOnUiThread runs
 * the work at once on the UI thread and queues it in call order from other threads. A new
 * presenter is made and started on every onResume, and row buttons reach it through the presenter
 * field when tapped.
 */
package com.melterio.upload.uploadManager;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.ServiceRegistry;

import java.lang.ref.WeakReference;

import pt.ptempresas.android.dvirtual360.R;

public class UploadsManagerActivity extends PlainActivity implements UploadsView {

    /**
     * Package-private so this package's click listeners can reach it; null until the first
     * onResume and replaced on every resume.
     */
    UploadsPresenter presenter;

    @Override
    public void hideFailedUploads() {
        setSectionVisibility(R.id.uploadsManagerFailedUploads, View.GONE);
    }

    @Override
    public void showUploading() {
        setSectionVisibility(R.id.uploadsManagerUploading, View.VISIBLE);
    }

    @Override
    public void hideUploading() {
        setSectionVisibility(R.id.uploadsManagerUploading, View.GONE);
    }

    @Override
    public void showRecentUploads() {
        setSectionVisibility(R.id.uploadsManagerRecentUploads, View.VISIBLE);
    }

    @Override
    public void showNoUploads() {
        setSectionVisibility(R.id.uploadsManagerNoUploads, View.VISIBLE);
    }

    @Override
    public void clearLists() {
        // Call order is kept, so clearLists followed by add-row calls clears the lists before the
        // new rows appear.
        runOnUiThread(new ClearListsRunnable(this));
    }

    @Override
    public void showFailedUploads() {
        runOnUiThread(new ShowFailedUploadsRunnable(this));
    }

    /**
     * Every show and hide method goes through here; for example, hideUploading posts a runnable
     * that sets uploadsManagerUploading to GONE.
     */
    protected void setSectionVisibility(int sectionId, int visibility) {
        runOnUiThread(new SetSectionVisibilityRunnable(this, sectionId, visibility));
    }

    @Override
    public void addFailedRow(UploadFileInfo info) {
        runOnUiThread(new AddFailedRowRunnable(this, info));
    }

    @Override
    public void updateUploadingRow(UploadingFileInfo info) {
        runOnUiThread(new UpdateUploadingRowRunnable(this, info));
    }

    @Override
    public void addRecentRow(UploadFileInfo info) {
        runOnUiThread(new AddRecentRowRunnable(this, info));
    }

    @Override
    public void addUploadingRow(UploadingFileInfo info) {
        runOnUiThread(new AddUploadingRowRunnable(this, info));
    }

    @Override
    public void hideNoUploads() {
        setSectionVisibility(R.id.uploadsManagerNoUploads, View.GONE);
    }

    @Override
    public void removeFailedRow(int id) {
        runOnUiThread(new RemoveFailedRowRunnable(this, id));
    }

    @Override
    public void showUploadCanceled(String fileName) {
        // Formats the file name into toastUploadCanceled and shows it through the inherited
        // showErrorMessage.
        showErrorMessage(String.format(getString(R.string.toastUploadCanceled), fileName));
    }

    @Override
    public void removeUploadingRow(int id) {
        runOnUiThread(new RemoveUploadingRowRunnable(this, id));
    }

    private UploadsPresenter createPresenter(ServiceRegistry registry) {
        // The presenter gets the application context and only a weak reference to this activity.
        return new PresenterFactory(getApplicationContext()).create(new WeakReference<UploadsView>(this), registry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_manager_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        BaseActivity.setDelegateFlag(this, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home arrow acts like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built on resume rather than in onCreate, so each return to the screen creates and starts
        // a fresh presenter that replaces the earlier one.
        presenter = createPresenter(getServiceLocator());
        presenter.start();
    }
}
