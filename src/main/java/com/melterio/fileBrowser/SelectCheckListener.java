/*
 * Reads the checkbox's state after the tap has toggled it, and passes that state to setSelected
 * with notification on.
 */
package com.melterio.fileBrowser;

import android.view.View;
import android.widget.CheckBox;

class SelectCheckListener implements View.OnClickListener {
	final ItemViewHolder holder;

	SelectCheckListener(final ItemViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View view) {
		holder.setSelected(((CheckBox) view).isChecked(), true);
	}
}
