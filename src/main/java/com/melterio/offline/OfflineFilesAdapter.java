/*
 * Binds offline file rows to a RecyclerView and sends info-button and row clicks to a
 * RowActionListener by adapter position. Each bind sets a row's warning icon and progress bar from
 * the item's state. While an item is downloading or updating, the first bind also registers a
 * progress listener with the OfflineItemsManager found through the host activity's service
 * locator. That listener is kept on the item itself, so later binds reuse it rather than adding
 * another.
 */
package com.melterio.offline;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.platform.PlainActivity;

import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;

import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

public class OfflineFilesAdapter extends RecyclerView.Adapter<OfflineFilesAdapter.ViewHolder> {
	
	
	/**
	 * A null list counts as empty in getItemCount. onBindViewHolder indexes this list directly.
	 */
	private List<OfflineFileItem> items;
	/**
	 * Used only to reach the OfflineItemsManager when a progress listener is registered.
	 */
	PlainActivity services;
	
	
	// The warning icon is hidden while the item is downloading, updating or up to date.
	private int warningVisibility(OfflineFileItem item) {
		OfflineItemState status = item.status;
		return (status == OfflineItemState.DOWNLOADING || status == OfflineItemState.UPDATED || status == OfflineItemState.UPDATING)? View.GONE : View.VISIBLE;
	}

	
	// Shows the progress bar for active transfers and registers a progress listener once per item.
	private int updateProgress(OfflineFileItem item, ViewHolder holder) {
		OfflineItemState status = item.status;
		if (status == OfflineItemState.DOWNLOADING || status == OfflineItemState.UPDATING) {
			// item.download stays set after the first registration, so rebinding never registers a
			// second listener. The listener keeps the holder that was passed on that first bind.
			if (item.download == null) {
				item.download = new ProgressListener(this, item, holder);
				// The listener is registered under item.path.
				services.getServiceLocator().get(OfflineItemsManager.class).addListener(item.path, item.download);
			}
			return View.VISIBLE;
		} 
		return View.GONE;
	}

	
	public OfflineFilesAdapter(RowActionListener listener, PlainActivity serviceHolder) {
		myActionListener = listener;
		services = serviceHolder;
	}

	private final RowActionListener myActionListener;

	@Override
	public int getItemCount() {
		return (items == null)? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		OfflineFileItem x = items.get(position);
		holder.icon.setImageResource(x.iconRes);
		holder.name.setText(x.name);
		holder.details1.setText(x.details);
		holder.infoButton.setImageResource(x.actionIconRes);
		holder.warningIcon.setVisibility(warningVisibility(x));
		holder.progressBar.setVisibility(updateProgress(x, holder));
		// The available-offline badge is hidden on every bind, on top of being hidden when the
		// holder is created.
		holder.offlineLayout.setVisibility(View.GONE);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
		// The row is inflated without a parent, so its own layout params are replaced here. The
		// result is full width, with a height taken from the row-height dimension.
		View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_browser_row, null);
		int rowHeight = (int) parent.getResources().getDimension(R.dimen.file_browser_row_height);
		rowView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));
		rowView.setClickable(true);
		return new ViewHolder(rowView);
	}


	public void setItems(List<OfflineFileItem> files) {
		// Keeps the caller's list reference as given. getItemCount and onBindViewHolder read from
		// it later.
		items = files;
	}


	public static interface RowActionListener {
		void onInfoClicked(int position);

		void onRowClicked(int position);
	}


	/**
	 * A non-static inner class, so that click handling can reach the adapter's myActionListener.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView icon;
		public TextView name;
		public TextView details1;
		public TextView details2;
		
		public ProgressBar progressBar;
		public ImageButton infoButton;
		public ImageView warningIcon;
		private final LinearLayout offlineLayout;

		public ViewHolder(View view) {
			super(view);
			
			icon = (ImageView) view.findViewById(R.id.fileBrowserRowIcon);
			name = (TextView) view.findViewById(R.id.fileBrowserRowName);
			details1 = (TextView) view.findViewById(R.id.fileBrowserRowDetails1);
			details2 = (TextView) view.findViewById(R.id.fileBrowserRowDetails2);
			
			infoButton = (ImageButton) view.findViewById(R.id.fileBrowserRowInfo);
			offlineLayout = (LinearLayout) view.findViewById(R.id.fileBrowserAvailableOffline);
			warningIcon = (ImageView) view.findViewById(R.id.fileWarningIcon);
			progressBar = (ProgressBar) view.findViewById(R.id.offlineDownloadProgress);
			
			infoButton.setOnClickListener(this);
			// The shared, link and offline indicators do not apply to these rows. They are hidden
			// once, when the holder is created.
			view.findViewById(R.id.fileBrowserRowIsShared).setVisibility(View.GONE);
			view.findViewById(R.id.fileBrowserRowHasLink).setVisibility(View.GONE);
			view.findViewById(R.id.fileBrowserAvailableOffline).setVisibility(View.GONE);
			view.setOnClickListener(this);
		}

		
		@Override
		public void onClick(View v) {
			// A click on the info button reports onInfoClicked. A click anywhere else on the row
			// reports onRowClicked. Both pass getAdapterPosition().
			if (R.id.fileBrowserRowInfo == v.getId())
				myActionListener.onInfoClicked(getAdapterPosition());
			else 
				myActionListener.onRowClicked(getAdapterPosition());
		}
	}
}
