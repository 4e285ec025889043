/*
 * Maps a choice in the access mode popup menu to a LinkPermission and passes it to the activity's
 * applyAccessMode. That method updates the shown mode and, for an existing link, sends the change
 * at once.
 */
package com.melterio.publicLink;

import android.view.MenuItem;

import app.usecase.api.model.LinkPermission;

import com.melterio.views.PopupMenuHelper;

import pt.ptempresas.android.dvirtual360.R;

class AccessModeMenuItemListener implements PopupMenuHelper.MenuItemClickListener
{
	private final NewLinkActivity activity;

	AccessModeMenuItemListener(NewLinkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.access_mode_read_write:
				this.activity.applyAccessMode(LinkPermission.READWRITE);
				return true;
			case R.id.access_mode_read_only:
				this.activity.applyAccessMode(LinkPermission.READONLY);
				return true;
			case R.id.access_mode_preview_only:
				this.activity.applyAccessMode(LinkPermission.PREVIEWONLY);
				return true;
		}

		// Any id other than the three access mode entries is reported as not handled.
		return false;
	}
}
