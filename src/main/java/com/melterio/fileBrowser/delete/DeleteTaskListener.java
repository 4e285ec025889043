/*
 * Receives the tracked task's outcome and maps it onto DeleteView calls.
 */
package com.melterio.fileBrowser.delete;

import app.session.StringUtils;

import app.session.FileMetadata;
import app.transport.ItemHandler;

class DeleteTaskListener implements ItemHandler {

	final DeletePresenter presenter;

	DeleteTaskListener(DeletePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onSuccess(FileMetadata item) {
		int count = item.getCount();
		String path = StringUtils.getFileName(item.getDescription());
		final String mime = item.getMime();
		// The mime is compared lower-cased, so "Delete" and "DELETE" both count; any value other
		// than delete or restore produces no view call.
		if (mime.toLowerCase().equals("delete")) {
			presenter.view.onDeleted(count, path);
		} else if (mime.toLowerCase().equals("restore")) {
			presenter.view.onRestored(count);
		}
	}

	@Override
	public void onError(FileMetadata item) {
		presenter.view.hideProgress();
		final String url = item.getUrl();

		// The url names the failure and is compared case-insensitively; other values leave only
		// the progress hidden.
		if (url.toLowerCase().equals("quotaviolation")) {
			presenter.view.onQuotaExceeded();
		} else if (url.toLowerCase().equals("permissiondenied")) {
			presenter.view.onPermissionDenied();
		}
	}

	@Override
	public void onProgress(FileMetadata item) {

	}

}
