/*
 * Implements HostActivity by forwarding to a PlainActivity: string, resource, fragment manager and
 * activity start calls go straight to owner, errors are posted to the UI thread, and toasts go to
 * owner.showToast. showStatus builds a ProgressDialog and schedules its showing 500 ms later on a
 * main-looper handler. hideProgress dismisses any visible dialog and drops every pending callback
 * on that handler, so work that finishes within the delay never shows a dialog.
 */
package com.melterio.fileBrowser.copymove;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.platform.PlainActivity;
import app.session.ApiException.ErrorCode;

import com.melterio.views.ActionToast;
import com.melterio.views.ProgressDialog;

public class ProgressHost implements HostActivity {
	/**
	 * Static and never changed in this class, so every instance reports 1 from getRequestCode.
	 */
	private static int requestCode = 1;

	private HrefCallback result;


	ProgressDialog progressDialog;

	private final Handler handler;

	final PlainActivity owner;

	public ProgressHost(PlainActivity owner) {
		this.owner = owner;
		this.handler = new Handler(Looper.getMainLooper());
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isVisible()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void hideProgress() {
		dismissProgress();
		// Clearing the queue after the dismiss cancels a show still pending from showStatus; for
		// example, showStatus followed by hideProgress 300 ms later leaves nothing on screen.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		owner.startActivityForResult(intent, requestCode);
	}

	@Override
	public void showError(ErrorCode errorCode, String message) {
		if (owner != null) {
			getFragmentActivity().runOnUiThread(new NotifyResultRunnable(this, errorCode, message));
		}
	}

	@Override
	public void setCallback(HrefCallback successHandler) {
		this.result = successHandler;
	}

	@Override
	public void showSnackbar(ActionToast snackbar) {
		owner.showToast(snackbar);
	}

	@Override
	public void showStatus(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("PROGRESS_DIALOG_TITLE", title);

		this.progressDialog = new ProgressDialog();
		this.progressDialog.setArguments(bundle);

		handler.postDelayed(new ShowDialogRunnable(this), 500);
	}

	@Override
	public Context getContext() {
		return owner;
	}

	@Override
	public FragmentActivity getFragmentActivity() {
		return owner;
	}

	@Override
	public String getString(int resId) {
		return owner.getString(resId);
	}

	@Override
	public int getRequestCode() {
		return requestCode;
	}

	@Override
	public FragmentManager getSupportFragmentManager() {
		return owner.getSupportFragmentManager();
	}

	@Override
	public Resources getResources2() {
		return owner.getResources();
	}

}
