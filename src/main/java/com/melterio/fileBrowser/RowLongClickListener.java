/*
 * A long press on a selectable row starts selection through onItemLongClick, or flips the checkbox
 * when selection mode is already on. It always returns true, consuming the press even for
 * non-selectable rows, so no plain click follows.
 */
package com.melterio.fileBrowser;

import android.view.View;

class RowLongClickListener implements View.OnLongClickListener {
    final ItemViewHolder holder;

    RowLongClickListener(final ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(final View view) {
        if (!holder.selectionMode && holder.selectable) {
            holder.listener.onItemLongClick(holder.getAdapterPosition());
        } else if (holder.selectionMode && holder.selectable) {
            holder.setSelected(!holder.checkBox.isChecked(), true);
        }
        return true;
    }
}
