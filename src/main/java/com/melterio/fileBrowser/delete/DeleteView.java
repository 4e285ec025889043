/*
 * Screen operations that the delete presenter and task listener drive; the boolean in showProgress
 * chooses restore wording over delete wording.
 */
package com.melterio.fileBrowser.delete;

import app.session.ApiException.ErrorCode;

public interface DeleteView {

	void showProgress(boolean restore);

	void hideProgress();

	void showError(ErrorCode errorCode, String message);

	void showConfirm(String path, String[] names);

	void onQuotaExceeded();

	void onPermissionDenied();

	void onDeleted(int deleteCount, String name);

	void onRestored(int restoreCount);

}
