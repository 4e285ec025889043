package com.melterio.previousVersions;

import app.browse.BrowseQuery;
import app.session.ApiException;
import app.transport.Requester;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Hands the loaded version list, or the error, to the versions screen.
 */
class VersionsListCallback extends Requester.ResponseCallback {
	final PreviousVersionsActivity activity;

	VersionsListCallback(PreviousVersionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object response) {
		activity.showVersions(((BrowseQuery.BrowseResult) response).entries);
	}

	@Override
	public void onError(ApiException.ErrorCode errorCode, String message) {
		super.onError(errorCode, message);
		activity.findViewById(R.id.versionsProgressBar).setVisibility(android.view.View.GONE);
		activity.showError(errorCode, message);
	}
}
