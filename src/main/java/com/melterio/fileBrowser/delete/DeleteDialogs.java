/*
 * Implements DeleteDialogHost over a PlainActivity. showConfirmDialog picks a single or multiple
 * confirmation dialog, hands it the stored DeleteActions and shows it. showProgress stores a new
 * ProgressDialog and posts ShowProgressRunnable 500 ms later on a main-looper handler.
 * hideProgress dismisses a visible dialog and clears that handler, so a short operation never
 * shows it. Errors reach the UI thread through SuccessRunnable.
 */
package com.melterio.fileBrowser.delete;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import app.platform.PlainActivity;
import app.session.ApiException.ErrorCode;
import app.session.StringUtils;

import com.melterio.views.ActionToast;
import com.melterio.views.DeleteConfirmDialog2;
import com.melterio.views.ProgressDialog;

import pt.ptempresas.android.dvirtual360.R;

public class DeleteDialogs implements DeleteDialogHost {

	final PlainActivity activity;
	/**
	 * Read by ShowProgressRunnable when it runs, so it shows whichever dialog the latest
	 * showProgress stored.
	 */
	ProgressDialog progressDialog;
	/**
	 * Must be set via setActions before showConfirmDialog, since both dialog builders hand it to
	 * the dialog.
	 */
	private DeleteActions actions;
	private final Handler handler;
	private ActionSuccessListener successListener;

	public DeleteDialogs(PlainActivity activity) {
		this.activity = activity;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The arguments carry the path and one name, plus the header layout, title and button labels
	 * shared with createMultipleDialog.
	 */
	private DeleteConfirmDialog2 createSingleDialog(String path, String name) {
		DeleteConfirmDialog2 confirmDialog = new DeleteConfirmDialog2();
		confirmDialog.setDeleteListener(this.actions);

		Bundle bundle = new Bundle();
		bundle.putString("RESOURCE_PATH", path);
		bundle.putString("RESOURCE_NAME", name);

		bundle.putInt("layoutId", R.layout.alert_dialog_with_header);
		bundle.putString("alertTitle", getString(R.string.confirmDeleteHeader));
		bundle.putString("leftButtonText", getString(R.string.alertDialogCancel));
		bundle.putString("rightButtonText", getString(R.string.confirmDeleteButton));

		confirmDialog.setArguments(bundle);
		return confirmDialog;
	}

	/**
	 * Same as createSingleDialog, except the names go in as a string array under
	 * RESOURCE_MULTIPLE.
	 */
	private DeleteConfirmDialog2 createMultipleDialog(String path, String[] names) {
		DeleteConfirmDialog2 confirmDialog = new DeleteConfirmDialog2();
		confirmDialog.setDeleteListener(this.actions);

		Bundle bundle = new Bundle();
		bundle.putString("RESOURCE_PATH", path);
		bundle.putStringArray("RESOURCE_MULTIPLE", names);

		bundle.putInt("layoutId", R.layout.alert_dialog_with_header);
		bundle.putString("alertTitle", getString(R.string.confirmDeleteHeader));
		bundle.putString("leftButtonText", getString(R.string.alertDialogCancel));
		bundle.putString("rightButtonText", getString(R.string.confirmDeleteButton));

		confirmDialog.setArguments(bundle);
		return confirmDialog;
	}

	private void dismissProgress() {
		// isVisible covers the case where the delayed show never ran, for example when
		// hideProgress is called within 500 ms.
		if (this.progressDialog != null && this.progressDialog.isVisible()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void hideProgress() {
		dismissProgress();
		// Removing all callbacks on this private handler cancels a show still pending from
		// showProgress.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void showError(ErrorCode errorCode, String message) {
		if (this.activity != null) {
			this.activity.runOnUiThread(new SuccessRunnable(this, errorCode, message));
		}
	}

	@Override
	public void setActions(DeleteActions presenter) {
		this.actions = presenter;
	}

	@Override
	public void showSnackbar(ActionToast snackbar) {
		this.activity.showToast(snackbar);
	}

	@Override
	public void showProgress(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("PROGRESS_DIALOG_TITLE", title);

		this.progressDialog = new ProgressDialog();
		this.progressDialog.setArguments(bundle);

		handler.postDelayed(new ShowProgressRunnable(this), 500);
	}

	@Override
	public void showConfirmDialog(String path, String... names) {
		DeleteConfirmDialog2 deleteConfirmDialog;
		// Single only when exactly one name is given and it equals the file name derived from
		// path. With zero names the length test fails first, so names[0] is never read and the
		// multiple dialog gets an empty array.
		boolean single = names.length == 1 && names[0].equals(StringUtils.getFileName(path));
		if (single) {
			deleteConfirmDialog = createSingleDialog(path, names[0]);
		} else {
			deleteConfirmDialog = createMultipleDialog(path, names);
		}

		deleteConfirmDialog.show(this.activity.getFragmentManager(), DeleteConfirmDialog2.class.getName());
	}

	@Override
	public void setSuccessListener(ActionSuccessListener listener) {
		this.successListener = listener;
	}

	@Override
	public void notifySuccess() {
		// With no listener set, the success is dropped.
		if (this.successListener != null) {
			this.successListener.onSuccess();
		}
	}

	@Override
	public FragmentActivity getFragmentActivity() {
		return this.activity;
	}

	@Override
	public String getString(int resId) {
		return this.activity.getString(resId);
	}

}
