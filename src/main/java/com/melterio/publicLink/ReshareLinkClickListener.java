/*
 * Shares the existing link again on click, passing its stored public URL and id to a
 * PublicLinkSender. It is attached only in edit mode, where existingLink is set.
 */
package com.melterio.publicLink;

import android.view.View;

import app.share.PublicLinkSender;

class ReshareLinkClickListener implements View.OnClickListener
{
	private final NewLinkActivity activity;

	ReshareLinkClickListener(NewLinkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		new PublicLinkSender(this.activity, this.activity.services, this.activity.existingLink.publicLink, this.activity.existingLink.id).shareLink();
	}
}
