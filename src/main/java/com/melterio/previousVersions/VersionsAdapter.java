/*
 * List adapter for a file's previous versions. Callers fill it with a title header, section
 * headers and version rows. getView draws position 0 as the title header, later header items as
 * section separators and all other items as file-style rows. Row clicks and info-icon clicks go to
 * the VersionsPresenter set with setListener, which must be set before any click. A fresh view is
 * inflated on every call and convertView is never reused.
 */
package com.melterio.previousVersions;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.FileBrowserModel;

import app.browse.BrowseQuery.BrowseEntry;
import app.platform.RelativeTimeFormatter;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class VersionsAdapter extends BaseAdapter {

	/**
	 * Display order; position 0 is always drawn as the title header, whatever item sits there.
	 */
	private ArrayList<VersionItem> items = new ArrayList<VersionItem>();	
	private String detailsText;
	private boolean hideDetails;
	private Context context;
	private String currentTitle;
	private int headerIconRes;
	private boolean headerStruck;
	private long timestamp;
	VersionsPresenter listener;
	
	public static class VersionItem {
		public String label;
		public String details;
		public String dateLabel;
		public long sizeBytes;
		public BrowseEntry version;
		public String filePath;
		public boolean isHeader = false;
	}

	public VersionsAdapter(Context context, long timestamp) {
		this.context = context;
		this.timestamp = timestamp;
	}
	/**
	 * Joins with a spaced bullet, so "a" and "b" give "a • b".
	 */
	private String joinDetails(String left, String right) {
		return left + " " + "\u2022" + " " + right;
	}
	
	private View.OnClickListener makeInfoListener(BrowseEntry version, String  filePath) {
		return new InfoClickListener(this, version, filePath);
	}
	
	private View.OnClickListener makeOpenListener(BrowseEntry version, String filePath) {
		return new OpenVersionClickListener(this, version, filePath);
	}
	
	public void setHeaderIcon(int imgId) {
		headerIconRes = imgId;
	}

	
	/**
	 * Copies entry fields into a row: label from mimeType, details from path, dateLabel from the
	 * localized size format of created, and sizeBytes from size, which getView later shows as the
	 * row's date.
	 */
	public void addVersion(BrowseEntry version, String path) {
		VersionItem row = new VersionItem();
		row.label = version.mimeType;
		row.details = version.path;
		row.dateLabel = FileBrowserModel.formatSizeLocalized(version.created, context);
		row.isHeader = false;
		row.sizeBytes = version.size;
		row.version = version;
		row.filePath = path;
		items.add(row);
	}
	
	public void setListener(VersionsPresenter listener) {
		
		this.listener = listener;
	}
	
	public void addHeader(String title) {
		VersionItem title1 = new VersionItem();
		title1.label = title;
		title1.isHeader = true;
		items.add(title1);
	}
	/**
	 * When set, the title header is drawn desaturated, struck through and in the disabled colour.
	 */
	public void setHeaderStruck(boolean struck) {
		this.headerStruck = struck;
	}
	
	/**
	 * hide suppresses the details line on every version row.
	 */
	public void setDetails(boolean hide, String title) {
		this.hideDetails = hide;
		this.detailsText = title;
	}
	
	/**
	 * Unlike addHeader, this also records the title drawn at position 0, so it should be the first
	 * item added; any other item placed first is hidden behind the header.
	 */
	public void setHeaderTitle(String title) {
		
		VersionItem title1 = new VersionItem();
		title1.label = title;
		title1.isHeader = true;

		this.currentTitle = title;
		items.add(title1);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		View v = null;
		VersionItem item = items.get(i);
		
		// The first position always gets the title header layout, using the stored icon and
		// currentTitle rather than the item's own label.
		if (i == 0) {
			v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.versions_activity_header, null);
			ImageView iv = (ImageView)v.findViewById(R.id.headerIcon);
			iv.setImageResource(this.headerIconRes);
			TextView tv = (TextView)v.findViewById(R.id.headerName);
			if ( this.headerStruck ) {
				FileBrowserAdapter2.desaturate(iv);
				int flags = tv.getPaintFlags();
				tv.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
				tv.setTextColor(context.getResources().getColor(R.color.disabled));
  			}
			tv.setText(this.currentTitle);
		} else {
			if (!item.isHeader) {
				v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.file_browser_row, null);
				v.setBackgroundColor(context.getResources().getColor(R.color.pageBackgroundColor));
				v.findViewById(R.id.fileBrowserRowIsShared).setVisibility(View.GONE);
				v.findViewById(R.id.fileBrowserRowHasLink).setVisibility(View.GONE);
				v.findViewById(R.id.fileBrowserAvailableOffline).setVisibility(View.GONE);
				TextView labelTv = (TextView)v.findViewById(R.id.fileBrowserRowName);
				RelativeTimeFormatter formatter = new RelativeTimeFormatter(context);
				// sizeBytes is read as epoch milliseconds and shown as the row's main label.
				String fileSelection= RelativeTimeFormatter.formatAbsoluteDate(new java.util.Date(items.get(i).sizeBytes));
				labelTv.setText(fileSelection);
			
				TextView detailsTv = (TextView)v.findViewById(R.id.fileBrowserRowDetails1);
				if ( !this.hideDetails ) {
					// The details line reads path • localized created value.
					detailsTv.setText(this.joinDetails(items.get(i).details,  items.get(i).dateLabel));
				} else {
					detailsTv.setVisibility(View.GONE);
				}
				
				ImageView icon = (ImageView)v.findViewById(R.id.fileBrowserRowIcon);
				icon.setImageResource(R.drawable.previous_version);
				
				
				ImageView infoView = (ImageView)v.findViewById(R.id.fileBrowserRowInfo);
				// The info icon opens the actions for this version; for folders it is hidden and
				// the icon switches to the copy drawable.
				infoView.setOnClickListener(makeOpenListener( items.get(i).version, items.get(i).filePath));
				if (items.get(i).version.isDirectory) {
					infoView.setVisibility(View.GONE);
					icon.setImageResource(R.drawable.versions_copy);
				}

				
				// Tapping the whole row selects the version and passes the formatted date rather
				// than the stored filePath.
				v.setOnClickListener(makeInfoListener( items.get(i).version, fileSelection));
				
				int topBottomMargin = (int)context.getResources().getDimension(R.dimen.file_browser_row_icon_margin);
				icon.setPadding(0, topBottomMargin, 0, topBottomMargin);
				icon.getDrawable().setTint(context.getResources().getColor(R.color.iconsColor));
				// the separator is only kept on the last row
				int size = this.getCount();
				// With 5 items, only position 4 keeps its separator; positions 1 to 3 hide theirs.
				if (i != (size - 1)) {
					v.findViewById(R.id.fileBrowserRowSeparator).setVisibility(View.GONE);
				}
				
			} else {
				// Header items after position 0, as added by addHeader, become separator rows
				// labelled with their title.
				v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.versions_separator, null);
				TextView tv = (TextView)v.findViewById(R.id.separator_text);
				tv.setText(item.label);
			}
		}
		return v;
	}
}
