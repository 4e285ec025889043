/*
 * Receives the expiration chosen in the date picker. Only when an existing link is being edited,
 * it stores that date on the link as a yyyy-MM-dd string and sends the link through the presenter.
 */
package com.melterio.publicLink;

import com.melterio.views.DatePickerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

class DateSelectedListener implements DatePickerHelper.DateSelectionCallback
{
	private final NewLinkActivity activity;

	DateSelectedListener(NewLinkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDateSelected(Date date)
	{
		// A new link keeps nothing here, because createLink reads the picker's selected date
		// directly.
		if (this.activity.existingLink == null)
		{
			return;
		}

		if (date == null)
		{
			// A null date clears the expiration. The link is resent only if it had one, so
			// clearing an already empty expiration sends nothing.
			if (this.activity.existingLink.expiration != null && this.activity.existingLink.expiration.length() > 0)
			{
				this.activity.existingLink.expiration = "";
				this.activity.linkPresenter.loadItemLink(this.activity.existingLink);
			}
		}
		else
		{
			// This is the same pattern that bindExistingLink and PublicLinksAdapter parse, so the
			// stored value must stay in this form.
			String dateFormat = "yyyy-MM-dd";
			String expirationDate = new SimpleDateFormat(dateFormat).format(date);
			this.activity.existingLink.expiration = expirationDate;
			this.activity.linkPresenter.loadItemLink(this.activity.existingLink);
		}
	}
}
