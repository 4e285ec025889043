/*
 * Outside selection mode a row tap opens the item through onItemClick. In selection mode it flips
 * the checkbox, but only for selectable rows; other rows ignore the tap.
 */
package com.melterio.fileBrowser;

import android.view.View;

class RowClickListener implements View.OnClickListener {
	final ItemViewHolder holder;

	RowClickListener(final ItemViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View view) {
		if (!holder.selectionMode) {
			holder.listener.onItemClick(holder.getAdapterPosition());
		} else {
			if (holder.selectable) {
				holder.setSelected(!holder.checkBox.isChecked(), true);
			}
		}
	}
}
