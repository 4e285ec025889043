/*
 * Reports a tap on a row's info button to the holder's listener with the row's current adapter
 * position; clicks from views with any other id are ignored.
 */
package com.melterio.fileBrowser;

import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class InfoClickListener implements View.OnClickListener {
	final ItemViewHolder holder;

	InfoClickListener(final ItemViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.fileBrowserRowInfo) {
			holder.listener.onInfoClick(holder.getAdapterPosition());
		}
	}
}
