/*
 * Screen-side services the delete view needs: a delayed progress dialog, error and toast display,
 * the confirmation dialog, and a success listener that notifySuccess fires. DeleteDialogs
 * implements it over a PlainActivity.
 */
package com.melterio.fileBrowser.delete;

import android.support.v4.app.FragmentActivity;

import app.session.ApiException.ErrorCode;

import com.melterio.views.ActionToast;

public interface DeleteDialogHost {

	void showProgress(String title);

	void hideProgress();

	void showError(ErrorCode errorCode, String message);

	void showSnackbar(ActionToast snackbar);

	void setActions(DeleteActions deleteActions);

	void setSuccessListener(ActionSuccessListener listener);

	void notifySuccess();

	public FragmentActivity getFragmentActivity();

	public interface ActionSuccessListener {
		void onSuccess();
	}

	void showConfirmDialog(String path, String... names);

	String getString(int id);

}
