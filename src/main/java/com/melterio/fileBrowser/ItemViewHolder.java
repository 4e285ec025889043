/*
 * Holds the views of one file-browser row and wires up its touch handling. The full constructor
 * finds each child view, then attaches listeners for the info button, a row click, a row long
 * press and the checkbox, each of which forwards to the shared ItemListener by adapter position.
 * The selectable and selectionMode flags, set from outside, decide whether taps open the item or
 * toggle its checkbox. setSelected keeps the checkbox and the row background in step.
 */
package com.melterio.fileBrowser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Shared by all the attached click listeners, which read it only at click time.
	 */
	ItemListener listener;
	/**
	 * Gates whether row taps and long presses may change the check; selectionMode switches plain
	 * taps from opening the item to toggling it.
	 */
	public boolean selectable;
	public boolean selectionMode;
	public RelativeLayout backgroundLayout;
	public CheckBox checkBox;
	public TextView secondaryDetails;
	public TextView primaryDetails;
	public ImageButton infoButton;
	public LinearLayout offlineIndicator;
	public View rowView;
	public ImageView linkIcon;
	public ImageView sharedIcon;
	public TextView nameView;
	public ImageView iconView;

	public interface ItemListener {

		void onItemClick(int position);

		void onItemLongClick(int position);

		void onRowBound(int position);

		void onSelectionChanged(int position, boolean selected);

		void onInfoClick(int position);

	}

	private void bindCheckBox(final CheckBox checkBox) {
		checkBox.setOnClickListener(new SelectCheckListener(this));
	}

	private void bindRowClick(final View view) {
		view.setOnClickListener(new RowClickListener(this));
	}

	private void bindRowLongClick(final View view) {
		view.setOnLongClickListener(new RowLongClickListener(this));
	}

	/**
	 * The layout must contain the info button, or setOnClickListener throws on the null view.
	 */
	private void bindInfoButton(final View view) {
		infoButton = (ImageButton) view.findViewById(R.id.fileBrowserRowInfo);
		infoButton.setOnClickListener(new InfoClickListener(this));
	}

	public ItemViewHolder(final View itemView, final ItemListener listeners) {
		super(itemView);
		iconView = (ImageView) itemView
				.findViewById(R.id.fileBrowserRowIcon);
		nameView = (TextView) itemView.findViewById(R.id.fileBrowserRowName);
		rowView = itemView.findViewById(R.id.fileBrowserRowView);
		primaryDetails = (TextView) itemView
				.findViewById(R.id.fileBrowserRowDetails1);
		secondaryDetails = (TextView) itemView
				.findViewById(R.id.fileBrowserRowDetails2);
		linkIcon = (ImageView) itemView
				.findViewById(R.id.fileBrowserRowHasLink);
		sharedIcon = (ImageView) itemView
				.findViewById(R.id.fileBrowserRowIsShared);
		offlineIndicator = (LinearLayout) itemView
				.findViewById(R.id.fileBrowserAvailableOffline);
		checkBox = (CheckBox) itemView
				.findViewById(R.id.fileBrowserRowSelected);
		backgroundLayout = (RelativeLayout) itemView
				.findViewById(R.id.fileBrowserRowBackground);
		// Running this before listener is assigned causes no problem, because InfoClickListener
		// reads holder.listener only when clicked.
		bindInfoButton(itemView);
		listener = listeners;
		bindRowClick(itemView);
		bindRowLongClick(itemView);
		bindCheckBox(checkBox);
	}

    /**
     * Finds no child views and attaches no listeners, so checkBox stays null, and setSelected or
     * the click listeners must not be used with a holder built this way.
     */
    public ItemViewHolder(View view) {
        super(view);
    }

    /**
     * notify decides whether onSelectionChanged hears of the change; all three listeners in this
     * package pass true.
     */
    public void setSelected(final boolean isChecked,
							   boolean notify) {
		// When SelectCheckListener calls this, the box has already toggled itself, so no second
		// setChecked happens.
		if (checkBox.isChecked() != isChecked) {
			checkBox.setChecked(isChecked);
		}
		if (checkBox.isChecked()) {
			backgroundLayout.setBackgroundColor(backgroundLayout
					.getResources().getColor(R.color.lightGray));
		} else {
			backgroundLayout
					.setBackgroundColor(backgroundLayout
							.getResources()
							.getColor(R.color.fileBrowserItemBackground));
		}
		if (notify) {
			// The position is read at call time and may be RecyclerView.NO_POSITION if the holder
			// is no longer bound.
			listener.onSelectionChanged(getAdapterPosition(), isChecked);
		}
	}

}
