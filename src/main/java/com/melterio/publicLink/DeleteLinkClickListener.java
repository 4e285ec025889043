/*
 * Forwards a click on the delete button to the activity, which opens a confirmation dialog for the
 * link.
 */
package com.melterio.publicLink;

import android.view.View;

class DeleteLinkClickListener implements View.OnClickListener
{
	private final NewLinkActivity activity;

	DeleteLinkClickListener(NewLinkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.showDeleteConfirmation();
	}

}
