/*
 * Shows the activity's single progress dialog once the delay set in setLoadingVisible has passed.
 * The flag only chooses the title: true gives the generating-link text and false the saving text.
 */
package com.melterio.publicLink;

import android.os.Bundle;

import pt.ptempresas.android.dvirtual360.R;

class ProgressDialogRunnable implements Runnable
{
	private final NewLinkActivity activity;
	private final boolean generatingLink;

	ProgressDialogRunnable(NewLinkActivity activity, boolean generatingLink)
	{
		this.activity = activity;
		this.generatingLink = generatingLink;
	}

	@Override
	public void run()
	{
		Bundle bundle = new Bundle();
		String title = this.generatingLink ? this.activity.getString(R.string.generatingLink) : this.activity.getString(R.string.saving_progress);
		bundle.putString("PROGRESS_DIALOG_TITLE", title);
		// The arguments on the one shared instance are replaced before each show. hideLoading
		// removes this runnable if it has not yet run.
		this.activity.progressDialog.setArguments(bundle);
		this.activity.progressDialog.show(this.activity.getFragmentManager(), NewLinkActivity.class.getName());
	}
}
