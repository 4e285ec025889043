/*
 * Adapts a list of items from a FileBrowserAdapter2 source to a RecyclerView, adding one empty
 * footer row after the last item. onCreateViewHolder builds an inflated row or a bare footer
 * layout. onBindViewHolder fills each row's icon, name, description and indicator icons from the
 * source, then picks one of two styling helpers: one shows sharing permissions, the other shows
 * deletion. Selection mode is kept in the adapter and changed through setSelectionMode, which
 * rebinds every visible row.
 */
package com.melterio.fileBrowser;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.session.SharedItem;
import pt.ptempresas.android.dvirtual360.R;

public class FileBrowserAdapter extends RecyclerView.Adapter<ItemViewHolder> {

	/**
	 * Only the ordinals leave the adapter as view type ints: 0 for regular rows and 1 for the
	 * footer.
	 */
	private enum ViewType {
		VIEW_TYPE_REGULAR,
		VIEW_TYPE_FOTTER
	}

	private final ItemViewHolder.ItemListener listener;
	private final FileBrowserAdapter2 items;

	private boolean selectionMode;
	private int selectedPosition;
	private final int rowHeight;
	private Context context;

	public FileBrowserAdapter(FileBrowserAdapter2 items, ItemViewHolder.ItemListener listener, int rowHeight, Context context) {
		super();
		this.items = items;
		this.listener = listener;
		this.rowHeight = rowHeight;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// The extra 1 is the footer, so an empty source still yields a count of 1 and a single
		// footer row.
		return items.getItemCount() + 1;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder row, int position) {
		// The footer holder has no row widgets to fill, so binding stops here.
		if (getItemViewType(position) == ViewType.VIEW_TYPE_FOTTER.ordinal()) {
			return;
		}
		row.selectable = items.isPreviewOnly(position);
		row.checkBox.setVisibility(selectionMode && items.isPreviewOnly(position) ? View.VISIBLE
				: View.GONE);
		// Holders are recycled, so the background is set again on every bind rather than only
		// once.
		row.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.fileBrowserItemBackground));

		// Checked state is applied only in selection mode; outside it the holder keeps whatever
		// selected state it already had.
		if (selectionMode) {
			row.setSelected(items.isChecked(position), false);
		}

		row.selectionMode = selectionMode;

		boolean isLocked = items.isItemEnabled(position);
		boolean isSharedWithMe = items.isSharedWithMe();
		row.iconView.setImageResource(items.getIconRes(position));
		// Drawable.setTint needs API 21, so older devices show expandable icons untinted.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (items.isExpandable(position)) {
				row.iconView.getDrawable().setTint(context.getResources().getColor(R.color.iconsColor));
			}
		}

		row.nameView.setText(items.getItemName(position));
		String deletedBy = items.getItem(position).lastActionUser;
		CharSequence actualDesc;

		// A shared-with-me listing shows permission labels, while any other listing shows deletion
		// styling driven by isItemEnabled. Both helpers reset text colour, strikethrough and icon
		// filter, because recycled views keep the previous row's styling.
		if (isSharedWithMe) {
			actualDesc =
					applyPermissionStyle(
							row.iconView,
							row.nameView,
							row.primaryDetails,
							row.secondaryDetails,
							items.getItem(position).access,
							items.getDescription(position)
					);

		} else {
			actualDesc =
					applyDeletedStyle(
							row.iconView,
							row.nameView,
							row.primaryDetails,
							row.secondaryDetails,
							isLocked,
							deletedBy,
							items.getDescription(position)
					);
		}

		// Regular rows get their height again here because onCreateViewHolder only set rowHeight,
		// and shared-with-me listings use a dimension resource instead.
		int height = rowHeight;
		if (items.isSharedWithMe()) {
			height = (int) context.getResources().getDimension(R.dimen.file_browser_row_height_shared_with_me);
		}
		row.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// A null or empty description hides the primary line instead of leaving a blank gap.
		if ((actualDesc != null) && (actualDesc.length() != 0)) {
			row.primaryDetails.setVisibility(View.VISIBLE);
			row.primaryDetails.setText(actualDesc);
		} else {
			row.primaryDetails.setVisibility(View.GONE);
		}

		// The info button appears only on preview-only rows while not selecting.
		if (!items.isPreviewOnly(position) || selectionMode) {
			row.infoButton.setVisibility(View.GONE);
		} else {
			row.infoButton.setVisibility(View.VISIBLE);
		}

		row.linkIcon.setVisibility(items.isItemEditable(position) ? View.VISIBLE : View.GONE);
		row.sharedIcon.setVisibility(items.isItemLocked(position) ? View.VISIBLE : View.GONE);
		row.offlineIndicator.setVisibility(items.isItemAvailableOffline(position) ? View.VISIBLE : View.GONE);

		// Separator rows stay visible at 20% opacity and are disabled so they do not react to
		// clicks.
		if (!items.isSeparator(position)) {
			row.itemView.setEnabled(true);
			row.rowView.setAlpha(1.f);
		} else {
			row.itemView.setEnabled(false);
			row.rowView.setAlpha(0.20f);
		}

		// The listener is called after the row is fully bound for this position.
		listener.onRowBound(position);
	}

	/**
	 * notifyDataSetChanged rebinds every row, so checkboxes and info buttons switch together.
	 */
	public void setSelectionMode(boolean selectionMode, int selectedPosition) {
		this.selectionMode = selectionMode;
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		ViewType viewType;
		// The extra last row is an empty footer
		if (position >= items.getItemCount()) {
			viewType = ViewType.VIEW_TYPE_FOTTER;
		} else {
			viewType = ViewType.VIEW_TYPE_REGULAR;
		}
		return viewType.ordinal();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View row;

		// The footer is an empty LinearLayout that takes rowHeight as its height and shows
		// nothing.
		if (viewType == ViewType.VIEW_TYPE_FOTTER.ordinal()) {
			row = new LinearLayout(viewGroup.getContext());
		} else {
			// Inflated without a parent, so the layout params set below are the only ones the row
			// gets.
			row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_browser_row, null);
		}

		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

		row.setClickable(true);

		// The footer holder is built without the listener, so it has no item callbacks.
		return (viewType == ViewType.VIEW_TYPE_FOTTER.ordinal())
				? new ItemViewHolder(row)
				: new ItemViewHolder(row, listener);
	}

	/**
	 * Resets the row to normal black text with no strikethrough and a full-opacity, unfiltered
	 * icon. It maps access to a label in the secondary line: PreviewOnly, ReadOnly and ReadWrite
	 * each get a string, and any other value leaves the label empty so the line is hidden. The
	 * description is returned unchanged.
	 */
	private CharSequence applyPermissionStyle(
			ImageView imageView,
			TextView topView,
			TextView primaryView,
			TextView secondaryView,
			SharedItem.Access access,
			CharSequence description
	) {
		topView.setPaintFlags(topView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		topView.setTextColor(context.getResources().getColor(android.R.color.black));
		primaryView.setTextColor(context.getResources().getColor(android.R.color.black));
		secondaryView.setTextColor(context.getResources().getColor(android.R.color.black));
		CharSequence actualDescription = description;

		imageView.setColorFilter(null);
		imageView.setAlpha(255);

		String sharePermission = "";

		switch (access) {
			case PreviewOnly: {
				sharePermission = context.getString(R.string.permissionPreviewOnly);
				break;
			}
			case ReadOnly: {
				sharePermission = context.getString(R.string.permissionReadOnly);
				break;
			}
			case ReadWrite: {
				sharePermission = context.getString(R.string.permissionReadWrite);
				break;
			}
			default: {
				break;
			}
		}

		if (sharePermission.length() > 0) {
			secondaryView.setVisibility(View.VISIBLE);
			secondaryView.setText(sharePermission);
		} else {
			secondaryView.setVisibility(View.GONE);
		}

		return (actualDescription);
	}

	/**
	 * When isDeleted is true, the row gets strikethrough, disabled colours and a desaturated icon.
	 * With a deleters value, for example "X", the primary text becomes the deletedBy string
	 * followed by "X" and the description moves to the secondary line. With no deleters value, the
	 * description stays primary and the secondary line is hidden.
	 */
	private CharSequence applyDeletedStyle(
			ImageView imageView,
			TextView topView,
			TextView primaryView,
			TextView secondaryView,
			boolean isDeleted,
			String deleters,
			CharSequence description
	) {
		CharSequence actualDescription;
		if (isDeleted) {
			topView.setPaintFlags(topView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			topView.setTextColor(context.getResources().getColor(R.color.disabled));
			primaryView.setTextColor(context.getResources().getColor(R.color.disabled));
			secondaryView.setTextColor(context.getResources().getColor(R.color.disabled));
			FileBrowserAdapter2.desaturate(imageView);
			if (deleters == null) {
				actualDescription = description;
				secondaryView.setVisibility(View.GONE);
			} else {
				actualDescription = context.getString(R.string.deletedBy) + deleters;
				if (description != null) {
					secondaryView.setText(description);
					secondaryView.setVisibility(View.VISIBLE);
				} else {
					secondaryView.setVisibility(View.GONE);
				}
			}
		} else {
			// Undoes any strikethrough, colour and icon changes left by an earlier deleted row
			// bound to this recycled holder.
			topView.setPaintFlags(topView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			topView.setTextColor(context.getResources().getColor(android.R.color.black));
			primaryView.setTextColor(context.getResources().getColor(android.R.color.black));
			secondaryView.setTextColor(context.getResources().getColor(android.R.color.black));
			actualDescription = description;
			secondaryView.setVisibility(View.GONE);
			imageView.setColorFilter(null);
			imageView.setAlpha(255);
		}
		return actualDescription;
	}
}
