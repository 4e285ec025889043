/*
 * Lists the public links of one item, named by the item_href extra, and opens the link editor when
 * a row is tapped. onCreate attaches a PublicLinksAdapter to the RecyclerView and asks a
 * PublicLinkListPresenter for the links. onResume asks again, so changes made in NewLinkActivity
 * appear on return. The presenter answers through onLinksLoaded, which hides the spinner and
 * replaces the rows. Each row's LinkViewHolder holds this activity's launching intent and builds a
 * NewLinkActivity intent from it: an edit intent for a link row, a create intent for any row
 * without a link.
 */
package com.melterio.publicLink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.feed.SharedLink;
import app.platform.PlainActivity;
import app.session.SharedItem;
import app.session.StringUtils;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class EditPublicLinksActivity extends PlainActivity implements PublicLinkListListener
{
	private RecyclerView linksRecyclerView;
	private PublicLinksAdapter linksAdapter;
	private PublicLinkListSource linksPresenter;
	private boolean unshareListenerEnabled;

	@Override
	public void onLinksLoaded(ArrayList<SharedLink> links)
	{
		// The adapter wraps the list with a header row and a create row, so even an empty list
		// shows two rows.
		findViewById(R.id.linksProgressBar).setVisibility(View.GONE);
		linksAdapter.setLinks(links);
		linksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		// The unshared message appears only when the caller set UNSHARE_LISTENER and the loaded
		// list is empty. A null list shows nothing.
		if(linksPresenter.getLinks() != null && linksPresenter.getLinks().size() == 0 && unshareListenerEnabled) {
			showErrorMessage(getString(R.string.itemUnshared));
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_links_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.editPublicLinksToolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) this.findViewById(R.id.itemName)).setText(StringUtils.getFileName(getIntent().getStringExtra("item_href")));

		linksRecyclerView = (RecyclerView) findViewById(R.id.public_links_recycler_view);
		linksAdapter = new PublicLinksAdapter();
		linksAdapter.setRequestIntent(this.getIntent());
		linksRecyclerView.setAdapter(linksAdapter);
		linksRecyclerView.setHasFixedSize(true);
		linksRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		linksPresenter = new PublicLinkListPresenter(getServiceLocator(), this);
		// onResume follows onCreate and requests the same load again.
		linksPresenter.loadLinks(getIntent().getStringExtra("item_href"));
        // This flag is consulted only in onBackPressed.
        unshareListenerEnabled = getIntent().getBooleanExtra("UNSHARE_LISTENER", false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The spinner is shown before each reload and hidden again in onLinksLoaded.
		findViewById(R.id.linksProgressBar).setVisibility(View.VISIBLE);
		linksPresenter.loadLinks(getIntent().getStringExtra("item_href"));
	}

	/**
	 * One holder type serves all three row kinds. The adapter sets link only on link rows, and it
	 * sets requestIntent on every row at each bind.
	 */
	public static class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		SharedLink link;
		Intent requestIntent;
		TextView expirationText;
		TextView permissionText;
		public Context context;

		public LinkViewHolder(View itemView, Context context)
		{
			super(itemView);
			this.permissionText = (TextView) itemView.findViewById(R.id.linkPermissionText);
			this.expirationText = (TextView) itemView.findViewById(R.id.linkExpirationText);
			this.context = context;
			// The whole row is clickable, including the header and create rows.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v)
		{
			Intent intent;

			// A link row opens the editor for that link. Any row without a link starts a new link
			// for the resource.
			if (link != null)
			{
				// The link carries the resource's preview and access permissions to the editor.
				link.previewPermitted = requestIntent.getBooleanExtra("RESOURCE_PREVIEW_PERMITTED", false);
				link.access = (SharedItem.Access) requestIntent.getSerializableExtra("RESOURCE_PERMISSION");

				intent = NewLinkActivity.createLinkIntent(context, link);
			}
			else
			{
				// The resource details come from the extras this activity was started with, which
				// the adapter hands to each holder.
				intent = NewLinkActivity.createResourceIntent(context,
					requestIntent.getStringExtra("RESOURCE_NAME"),
					requestIntent.getStringExtra("RESOURCE_HREF"),
					requestIntent.getBooleanExtra("RESOURCE_IS_FOLDER", false),
					requestIntent.getBooleanExtra("RESOURCE_PREVIEW_PERMITTED", false),
					(SharedItem.Access) requestIntent.getSerializableExtra("RESOURCE_PERMISSION"));
			}

			// context is the parent's context taken in onCreateViewHolder.
			context.startActivity(intent);
		}
	}
}
