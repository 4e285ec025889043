/*
 * Supplies the public links to a RecyclerView as typed rows: one header, one row per link, and a
 * create row at the end. setLinks rebuilds the item list, and the caller then calls
 * notifyDataSetChanged. Every row type uses EditPublicLinksActivity.LinkViewHolder, which gets the
 * launching intent on each bind and builds the editor intent when clicked. Link rows show the
 * permission label and, when the link has one, the formatted expiration.
 */
package com.melterio.publicLink;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.feed.SharedLink;
import app.platform.RelativeTimeFormatter;
import app.usecase.api.model.LinkPermission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class PublicLinksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Intent requestIntent;
	private ArrayList<PublicLinkItem> items;

	public PublicLinksAdapter()
	{
		items = new ArrayList<>();
	}

	//region Helpers

	private int permissionLabel(LinkPermission permissionValue) {
		switch (permissionValue) {
			case READWRITE:
				return R.string.permissionReadWrite;
			case READONLY:
				return R.string.permissionReadOnly;
			case PREVIEWONLY:
				return R.string.permissionPreviewOnly;
		}

		// Only reached for a mode the switch does not list, which is then shown as read-only.
		return R.string.permissionReadOnly;
	}

	/**
	 * Parses yyyy-MM-dd and formats the result for display. A malformed value yields an empty
	 * string, so the row shows only the prefix.
	 */
	private String formatDate(String date)
	{
		String dateFormat = "yyyy-MM-dd";
		String formatted = "";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		try
		{
			formatted = RelativeTimeFormatter.formatAbsoluteDate(sdf.parse(date));
		}
		catch (ParseException ignored)
		{
		}
		return formatted;
	}

	//endregion

	//region RecyclerView adapter API

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public void setRequestIntent(Intent requestIntent)
	{
		this.requestIntent = requestIntent;
	}

	public void bindLink(EditPublicLinksActivity.LinkViewHolder holder, SharedLink link)
	{
		holder.link = link;
		String expiration = link.expiration;

		// A link with no expiration hides the line instead of showing the prefix alone.
		if (expiration == null || expiration.length() == 0)
		{
			holder.expirationText.setVisibility(View.GONE);
		}
		else
		{
			holder.expirationText.setVisibility(View.VISIBLE);
			holder.expirationText.setText(holder.context.getString(R.string.publicLinkExpiresOn) + " " + formatDate(link.expiration));
		}

		holder.permissionText.setText(permissionLabel(link.accessMode));
	}

	// Row types: 0 is the list header, 1 a link row, 2 the create-link row.
	public void setLinks(ArrayList<SharedLink> links)
	{
		// Row 0 is always the header and the last row is the create row, so the link at position n
		// is links entry n-1.
		items.clear();

		PublicLinkItem item = new PublicLinkItem(0, null);
		items.add(item);

		for (SharedLink link : links)
		{
			item = new PublicLinkItem(1, link);
			items.add(item);
		}

		item = new PublicLinkItem(2, null);
		items.add(item);
	}

	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		View rowView = null;

		switch (type)
		{
			case 1:
				rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_link_row, parent, false);
				rowView.findViewById(R.id.linkInfo).invalidate();
				break;
			case 0:
				rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_links_list_heder_row, parent, false);
				break;
			case 2:
				rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_link_create_row, parent, false);
				break;
		}

		// Header and create rows get the same holder type. onBindViewHolder never puts a link into
		// them, so their link stays null and a click starts a new link.
		return new EditPublicLinksActivity.LinkViewHolder(rowView, parent.getContext());
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Only link rows are bound to a link.
		if (items.get(position).type == 1)
		{
			bindLink((EditPublicLinksActivity.LinkViewHolder) holder, items.get(position).link);
		}

		((EditPublicLinksActivity.LinkViewHolder) holder).requestIntent = requestIntent;
	}

	//endregion

	private static class PublicLinkItem
	{
		int type;
		SharedLink link;

		PublicLinkItem(int type, SharedLink link)
		{
			this.link = link;
			this.type = type;
		}
	}
}
