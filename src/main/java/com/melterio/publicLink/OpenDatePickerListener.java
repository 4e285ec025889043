/*
 * Opens the expiration picker on click. It passes the date given by the maximum validity setting,
 * or null when that setting sets no limit.
 */
package com.melterio.publicLink;

import android.view.View;

import java.util.Date;

class OpenDatePickerListener implements View.OnClickListener
{
	private final NewLinkActivity activity;

	OpenDatePickerListener(NewLinkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		Date d = activity.getExpirationDate();
		this.activity.expirationPicker.show(this.activity, d, true);
	}

}
