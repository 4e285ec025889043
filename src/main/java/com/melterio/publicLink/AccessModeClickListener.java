/*
 * Forwards a click on the access mode selector to the activity, which builds and shows the
 * permission popup menu.
 */
package com.melterio.publicLink;

import android.view.View;

class AccessModeClickListener implements View.OnClickListener
{
	private final NewLinkActivity activity;

	AccessModeClickListener(NewLinkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.showAccessModeMenu();
	}
}
