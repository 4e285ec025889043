/*
 * Implements DeleteView by turning counts and failures into localized messages and forwarding
 * display work to a DeleteDialogHost.
 */
package com.melterio.fileBrowser.delete;

import app.session.ApiException.ErrorCode;
import app.session.StringUtils;

import com.melterio.views.ActionToast;

import pt.ptempresas.android.dvirtual360.R;

public class DeleteViewImpl implements DeleteView {

	private DeleteDialogHost host;

	public DeleteViewImpl(DeleteDialogHost host) {
		this.host = host;
	}

	private String getString(int id) {
		return this.host.getString(id);
	}

	@Override
	public void hideProgress() {
		this.host.hideProgress();
	}

	@Override
	public void onRestored(int restoreCount) {
		// The success listener fires before the progress closes. A count of 0 shows no toast and 1
		// uses the single-file text; for example, 4 formats restoreMultipleItems with 4.
		this.host.notifySuccess();
		hideProgress();
		if (restoreCount > 0) {
			String message;
			if (restoreCount == 1) {
				message = getString(R.string.restoredFile);
			} else {
				message = String.format(getString(R.string.restoreMultipleItems), restoreCount);
			}

			new ActionToast(this.host.getFragmentActivity(), message, 0).show();
		}
	}

	@Override
	public void onDeleted(int deleteCount, String name) {
		String message;
		// A count above 1 formats the count, 0 or below builds the failure text with the name, and
		// exactly 1 shows the shortened name; only the two success branches call notifySuccess.
		if (deleteCount > 1) {
			message = String.format(getString(R.string.deleteMultipleItems), deleteCount);
			this.host.notifySuccess();
		} else if (deleteCount <= 0) {
			message = String.format(getString(R.string.deleteFailedTitle), getString(R.string.item), name);
		} else {
			String toast = getString(R.string.deleteSingleItem);
			String name2 = StringUtils.ellipsize(name, 15, 10);
			message = String.format(toast, getString(R.string.item), name2);
			this.host.notifySuccess();
		}

		// Every branch, the failure one included, gets a toast with the undo button, whose
		// listener does nothing.
		ActionToast snackbar = new ActionToast(this.host.getFragmentActivity(), message,
				1, getString(R.string.undoActionButton), new NoOpClickListener(this), false);
		this.host.showSnackbar(snackbar);

		hideProgress();
	}

	@Override
	public void showError(ErrorCode errorCode, String message) {
		this.host.showError(errorCode, message);
	}

	@Override
	public void showConfirm(String path, String[] names) {
		this.host.showConfirmDialog(path, names);
	}

	@Override
	public void showProgress(boolean restore) {
		// The title text is chosen here; the host delays showing it.
		host.showProgress(host.getString(restore ? R.string.restoreProgress : R.string.deleteProgress));
	}

	@Override
	public void onPermissionDenied() {
		final String message = getString(R.string.permissionDenied);

		new ActionToast(this.host.getFragmentActivity(), message, 0).show();
	}

	@Override
	public void onQuotaExceeded() {
		final String message = getString(R.string.notEnoughQuotaMessage);

		new ActionToast(this.host.getFragmentActivity(), message, 0).show();
	}

}
