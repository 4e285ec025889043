package com.melterio.previousVersions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.browse.BrowseQuery;
import app.browse.BrowseQuery.BrowseEntry;
import app.platform.PlainActivity;
import app.request.RequestHandler;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Requester;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.copymove.ProgressHost;
import com.melterio.fileBrowser.copymove.TransferIntentHandler;
import com.melterio.fileBrowser.copymove.TransferPresenter;
import com.melterio.fileBrowser.copymove.TransferViewImpl;
import com.melterio.views.LayoutDialog;

import java.util.ArrayList;

import offline.download.DownloadController;
import offline.download.DownloadTracker;
import offline.download.TransferServiceConnection;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Lists the previous versions of a file, or the snapshots of a folder. Picking a folder version
 * returns it to the file browser (extras version_href, version_date, version_current); the info
 * icon of a row opens the version's action sheet.
 */
public class PreviousVersionsActivity extends PlainActivity implements VersionsPresenter, CloseableScreen {

	private static final String WEBDAV_PREFIX = "/ServicesPortal/webdav/";

	ServiceRegistry services;
	private SharedItem item;
	private VersionsAdapter adapter;

	public static Intent createItemIntent(Context context, SharedItem item) {
		Intent intent = new Intent(context, PreviousVersionsActivity.class);
		intent.putExtra("versions_item", item);
		return intent;
	}

	/**
	 * Versions of the folder shown by the file browser.
	 */
	public static Intent createIntent(Context context, String folderTitle) {
		return createFolderIntent(context, folderTitle);
	}

	/**
	 * Versions of a folder. A path inside a version, e.g. "docs/PreviousVersions/v1/sub", lists
	 * the versions of "docs/sub".
	 */
	public static Intent createFolderIntent(Context context, String path) {
		Intent intent = new Intent(context, PreviousVersionsActivity.class);
		intent.putExtra("versions_folder", StringUtils.stripPreviousVersions(path));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previous_versions_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.versionsToolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		services = getServiceLocator();

		item = (SharedItem) getIntent().getSerializableExtra("versions_item");
		if (item == null) {
			// A folder given by path only.
			item = new SharedItem();
			item.href = getIntent().getStringExtra("versions_folder");
			item.token = item.href.isEmpty() ? getString(R.string.root_folder_name) : StringUtils.getFileName(item.href);
			item.isPublic = true;
		}

		BrowseQuery.BrowseRequest request = new BrowseQuery.BrowseRequest();
		request.path = item.href;
		request.isDirectory = item.isPublic;
		services.get(Requester.class).execute(request, services, new VersionsListCallback(this));
	}

	/**
	 * The current version comes first, under its own separator, then the previous ones.
	 */
	void showVersions(ArrayList<BrowseEntry> versions) {
		findViewById(R.id.versionsProgressBar).setVisibility(View.GONE);
		adapter = new VersionsAdapter(this, System.currentTimeMillis());
		adapter.setHeaderIcon(FileBrowserAdapter2.iconResourceFor(this, item));
		adapter.setHeaderStruck(item.isDeleted);
		// Folder snapshots carry no modifier and no size, so their details line is hidden.
		adapter.setDetails(item.isPublic, item.token);
		adapter.setHeaderTitle(item.token);
		adapter.addHeader(getString(R.string.versionsCurrentVersion));
		for (BrowseEntry version : versions) {
			if (version.isDirectory) adapter.addVersion(version, item.href);
		}
		adapter.addHeader(getString(R.string.versionsPreviousVersions));
		for (BrowseEntry version : versions) {
			if (!version.isDirectory) adapter.addVersion(version, item.href);
		}
		adapter.setListener(this);
		((ListView) findViewById(R.id.versionsList)).setAdapter(adapter);
	}

	/**
	 * A folder version is browsed in the file browser, which is in versions mode for any version
	 * but the current one. A file version cannot be browsed, so its action sheet opens instead.
	 */
	@Override
	public void selectVersion(BrowseEntry version, String date) {
		if (!item.isPublic) {
			showActions(version, item.href);
			return;
		}
		// Only a caller waiting for the result (the file browser, request 5) shows the version.
		if (!version.isDirectory && getCallingActivity() != null) {
			services.get(FolderState.class).setSyncFlags(true, version);
		}
		Intent data = new Intent();
		data.putExtra("version_href", version.title.replace(WEBDAV_PREFIX, ""));
		data.putExtra("version_date", date);
		data.putExtra("version_current", version.isDirectory);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void showActions(BrowseEntry version, String filePath) {
		VersionDetailFragment sheet = new VersionDetailFragment();
		sheet.setVersion(version, StringUtils.getFileName(filePath));
		sheet.setRemoteFile(item);
		sheet.setActions(this);
		Bundle args = new Bundle();
		args.putInt("layoutId", R.layout.versions_actions_menu);
		sheet.setArguments(args);
		sheet.show(getSupportFragmentManager(), LayoutDialog.class.getName());
	}

	/**
	 * Opens the folder picker; the picked folder comes back in onActivityResult.
	 */
	@Override
	public void copyVersion(BrowseEntry version, String fileName) {
		SharedItem copy = new SharedItem();
		copy.href = version.title.replace(WEBDAV_PREFIX, "");
		copy.token = fileName;
		copy.isPublic = item.isPublic;
		FolderState folderState = services.get(FolderState.class);
		new TransferPresenter(services, new TransferViewImpl(new ProgressHost(this), folderState), new RequestHandler()).requestCopyItem(copy);
	}

	@Override
	public void openVersion(BrowseEntry version) {
		String href = version.title.replace(WEBDAV_PREFIX, "");
		// One download per file at a time.
		if (DownloadTracker.getTracker(href) != null) return;
		// The download reads the file's folder and size from FolderState, which holds the browser's items only.
		SharedItem file = new SharedItem();
		file.href = href;
		file.token = item.token;
		file.recipient = item.recipient;
		file.expiresAt = item.expiresAt;
		services.get(FolderState.class).addItem(file);
		new DownloadController(services).startDownload(href, new DownloadTracker(this, services), new TransferServiceConnection(getApplicationContext()));
	}

	@Override
	public void restoreVersion(BrowseEntry version) {
		new VersionRestorer(services, this).restore(version);
	}

	@Override
	public void close() {
		finish();
	}

	/**
	 * Request 1 is the folder picker opened by copyVersion (ProgressHost's request code).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			new TransferIntentHandler(this).handleIntent(data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
