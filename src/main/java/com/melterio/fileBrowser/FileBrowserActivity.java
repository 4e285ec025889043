/*
 * Hosts the file browser screen: a toolbar, a left drawer, a floating action button and one
 * FileBrowserFragment that does the folder listing. Two flags change the whole screen:
 * inSelectionMode, toggled by setItemCount, and inVersionsMode, set by enterVersionsMode and
 * cleared by exitVersionsMode. Toolbar items are rebuilt through invalidateOptionsMenu, which
 * leads to onCreateOptionsMenu and onPrepareOptionsMenu. Those methods read the current folder
 * from the FolderState service and path permissions from FileBrowserAdapter2. The menu field keeps
 * the last inflated menu, so updateFolderState and tintMenuIcons can work on it outside those
 * callbacks.
 */
package com.melterio.fileBrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.refcount.ReferenceTracker;
import app.session.FolderState;
import app.session.SharedItem;
import app.session.StringUtils;
import app.sort.SortDialog;
import app.transport.UserSettings;
import com.melterio.fileBrowser.itemInfo.ItemActionHandler;
import com.melterio.offline.AvailableOfflineActivity;
import com.melterio.preview.WebPreviewFragment;
import com.melterio.previousVersions.CloseableScreen;
import com.melterio.previousVersions.PreviousVersionsActivity;
import com.melterio.previousVersions.VersionRestorer;
import com.melterio.search.SearchActivity;
import com.melterio.settings.SettingsActivity;
import com.melterio.upload.uploadManager.UploadsManagerActivity;
import com.melterio.views.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import pt.ptempresas.android.dvirtual360.R;

public class FileBrowserActivity
	extends PlainActivity
	implements
		FileInfoPresenter.FileInfoView,
		FileBrowserFragment.FileBrowserHost,
		CloseableScreen {

	/**
	 * Toolbar items whose icons tintMenuIcons recolours with iconsColor; ids that are not in the
	 * current menu are skipped.
	 */
	private static final int[] menuActionIds = {
		R.id.action_restore,
		R.id.action_sort,
		R.id.action_select,
		R.id.action_show_deleted,
		R.id.action_versions,
		R.id.action_leave_shared
	};

	/** Items acting on the current multiple selection */
	private boolean isMultipleSelectionItem(MenuItem item) {
		// onOptionsItemSelected uses this test to pass the action to the fragment and then leave
		// selection mode.
		int itemId = item.getItemId();
		return itemId == R.id.copyMultiple
			|| itemId == R.id.moveMultiple
			|| itemId == R.id.offlineMultiple
			|| itemId == R.id.deleteMultiple
			|| itemId == R.id.openInMultiple
			|| itemId == R.id.leaveSharedMultiple;
	}

	/**
	 * Main part within file browser activity
	 */
	FileBrowserFragment fragment;

	/**
	 * Created in onCreate and given to the fragment through getNavigationState; its path checks
	 * (backups, shared, accessible, limited) decide which menu items and whether the FAB show.
	 */
	private FileBrowserAdapter2 permissions;

	/**
	 * Left sliding menu
	 */
	DrawerLayout drawerLayout;

	/**
	 * Navigation view inside the left sliding menu
	 */
	private NavigationView navigationView;

	/**
	 * Built in setupToolbarAndDrawer with this activity as its view; loadInfo is started there.
	 */
	FileInfoPresenter navigation;

	/**
	 * Custom item at top of the activity
	 */
	private Toolbar toolbar;

	/**
	 * Holds current menu so that options may be overriden temporarily
	 */
	private android.view.Menu menu;

	/**
	 * Drawer toggle handler
	 */
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Drawer indicator state restored when leaving multiple selection mode
	 */
	private boolean drawerWasOpen;

	/**
	 * Floating action button
	 */
	private FloatingActionButton fab;

	/**
	 * Sort option for toolbar menu
	 */
	int sortOrder;

	/**
	 * Sort descending option for toolbar menu
	 */
	boolean sortDescending;

	/**
	 * For reloading folder after returning from search result.
	 */
	private String lastHref;

	/** Number of selected items for multiple selection mode */
	private int selectedCount;

	/**
	 * Flipped only at the end of setItemCount, so each call to setItemCount toggles it whatever
	 * size is passed.
	 */
	private boolean inSelectionMode;
	/**
	 * Read by setTitle2, updateMenuItems and the versions menu action to choose between
	 * current-folder and previous-version behaviour.
	 */
	private boolean inVersionsMode;

	/** Activity title shown while not in selection mode */
	private String subtitle;

	/** Toggle item for showing or hiding deleted files */
	private MenuItem showDeletedItem;

	/**
	 * Needs the inflated layout, so it can only run after setContentView; setupToolbarAndDrawer
	 * calls it during onCreate.
	 */
	public void setupNavigationClicks() {
		findViewById(R.id.fileBrowserNavigationOffline).setOnClickListener(new DrawerSortListener(this));
		findViewById(R.id.fileBrowserNavigationCloudDrive).setOnClickListener(new DrawerMenuListener(this));
		findViewById(R.id.fileBrowserNavigationBackups).setOnClickListener(new DrawerFilterListener(this));
		findViewById(R.id.fileBrowserNavigationSharedWithMe).setOnClickListener(new DrawerViewListener(this));
		findViewById(R.id.fileBrowserNavigationSharedByMe).setOnClickListener(new DrawerHelpListener(this));
		findViewById(R.id.fileBrowserNavigationSetting).setOnClickListener(new DrawerEditListener(this));
		View uploadSettings = findViewById(R.id.fileBrowserNavigationUploads);
		uploadSettings.setOnClickListener(new DrawerRefreshListener(this));
		View usersSettings = findViewById(R.id.fileBrowserNavigationUsers);
		usersSettings.setOnClickListener(new DrawerToggleListener(this));
	}

	/**
	 * The fragment is looked up by its class-name tag first, so a fragment restored after
	 * recreation is reused and no second copy is added.
	 */
	public void showFileListFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tagName = FileBrowserFragment.class.getName();
		fragment = (FileBrowserFragment)fragmentManager.findFragmentByTag(tagName);
		if (fragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			fragment = FileBrowserFragment.createSharedByMe();
			// A new fragment starts in the shared-by-me view; an existing one is switched to it
			// instead.
			transaction.add(R.id.fileBrowserFragment, fragment, tagName);
			transaction.commit();
		} else {
			fragment.showSharedByMe();
		}
	}

	/**
	 * Reload current file view.
	 *
	 * @param href Folder to load
	 * @param topHref Highest level folder to interact with
	 */
	public void showFragmentForFolder(String href, String topHref) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tagName = FileBrowserFragment.class.getName();
		// Same tag lookup as showFileListFragment, so both methods share one fragment.
		fragment = (FileBrowserFragment)fragmentManager.findFragmentByTag(tagName);
		if (fragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			fragment = FileBrowserFragment.newInstance(href, topHref);
			transaction.add(R.id.fileBrowserFragment, fragment, tagName);
			transaction.commit();
		} else {
			// The top folder is set before the load is started.
			fragment.setTopHref(topHref);
			fragment.loadFolder(href);
		}
	}

	/**
	 * actionMask is a bit mask: 0x10 delete, 8 move, 2 offline, 1 open-in, 4 copy, 0x20 leave
	 * shared. For example, 12 (8|4) shows move and copy and hides the rest. firstDeleted turns
	 * delete into restore. Expects menu to be set already.
	 */
	@Override
	public void updateFolderState(int actionMask, boolean firstDeleted, boolean offline, boolean isBackups) {
		// With isBackups, selectedCount grows by one before the zero check, so a call from backups
		// with nothing counted still reaches the per-item updates below.
		if (isBackups == true) {
			selectedCount = selectedCount + 1;
		}

		// update menu item visibility for file count
		if (selectedCount == 0) {
			// With no selection every menu item is hidden, not only the masked ones, and the mask
			// is never read.
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
			return;
		}

		// findItem returns null when the current menu lacks an item, so each block is guarded.
		// Example: actionMask 0x12 (18) shows delete and offline and hides move, copy, open-in and
		// leave-shared.
		MenuItem actionsMenu = menu.findItem(R.id.deleteMultiple);
		if (actionsMenu != null) {
			if ((actionMask & 0x10) == 0) {
				actionsMenu.setVisible(false);
			} else {
				int drawable;
				actionsMenu.setVisible(true);
				if (firstDeleted) {
					drawable = R.drawable.undelete_white;
				} else {
					drawable = R.drawable.delete_white;
				}

				actionsMenu.setIcon(drawable);
				// in the overflow only the title shows, so it tells the states apart too
				actionsMenu.setTitle(firstDeleted ? R.string.restore : R.string.delete);
			}
		}

		if (menu.findItem(R.id.moveMultiple) != null) {
			if ((actionMask & 8) == 0) {
				menu.findItem(R.id.moveMultiple).setVisible(false);
			} else {
				menu.findItem(R.id.moveMultiple).setVisible(true);
			}
		}

		actionsMenu = menu.findItem(R.id.offlineMultiple);
		if (actionsMenu != null) {
			if ((actionMask & 2) == 0) {
				actionsMenu.setVisible(false);
			} else {
				int drawable;
				actionsMenu.setVisible(true);
				// When the selection is already offline the item offers removal, with the matching
				// icon and title.
				if (offline) {
					drawable = R.drawable.remove_from_offline_white;
				} else {
					drawable = R.drawable.offline_sync_white;
				}

				actionsMenu.setIcon(drawable);
				actionsMenu.setTitle(offline ? R.string.removeFromOffline : R.string.availableOffline);
			}
		}

		actionsMenu = menu.findItem(R.id.openInMultiple);
		if (actionsMenu != null) {
			if ((actionMask & 1) == 0) {
				actionsMenu.setVisible(false);
			} else {
				actionsMenu.setVisible(true);
			}
		}

		actionsMenu = menu.findItem(R.id.copyMultiple);
		if (actionsMenu != null) {
			if ((actionMask & 4) == 0) {
				actionsMenu.setVisible(false);
			} else {
				actionsMenu.setVisible(true);
			}
		}

		actionsMenu = menu.findItem(R.id.leaveSharedMultiple);
		if (actionsMenu != null) {
			if ((actionMask & 0x20) == 0) {
				actionsMenu.setVisible(false);
			} else {
				actionsMenu.setVisible(true);
			}
		}
	}

	@Override
	public void clearTitle()
	{
		// Only rebuilds the menu; the title itself is set by setTitle2 or setSelectionCount.
		invalidateOptionsMenu();
	}

	@Override
	public void setItemCount(int size)
	{
		// Entering: the given size becomes the selected count and the title shows it. Example:
		// setItemCount(1) after a long click enters with "1"; a later setItemCount(0) from back or
		// an action leaves.
		if (!inSelectionMode) {
			// enter multi select mode
			selectedCount = size;
			setSelectionCount(size);

			// block access to drawer while selecting items
			setDrawerLocked(false);
			// The selection bar uses secondaryColor, and leaving restores
			// navigationBackgroundColor; pull-to-refresh is turned off while selecting.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.secondaryColor)));
			fragment.disableRefresh();
		} else {
			// exit multi select mode
			setDrawerLocked(drawerWasOpen);
			// setSelectionCount replaced the title, so the subtitle saved by setTitle2 is put
			// back.
			setTitle2(subtitle);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navigationBackgroundColor)));
			fragment.resetList();
		}

		// onCreateOptionsMenu picks the selection menu from inSelectionMode, and
		// updateFabVisibility hides the FAB while selecting, so the FAB check must follow the
		// flip.
		invalidateOptionsMenu();
		inSelectionMode = !inSelectionMode;
		updateFabVisibility();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This code comes from the search started in onOptionsItemSelected, which saved lastHref;
		// lastHref also survives recreation through onSaveInstanceState.
		if (FileBrowserFragment.REQUEST_RESERVED == requestCode) {
			// reload current folder to reflect possible change after returning from search result
			fragment.loadFolder(lastHref);
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			String historicFile = data.getStringExtra("version_href");
			String historicDate = data.getStringExtra("version_date");
			boolean isCurrent = data.getBooleanExtra("version_current", true);
			if (!isCurrent) {
				enterVersionsMode(historicDate);
			} else {
				exitVersionsMode();
			}
			// The chosen version is shown in both cases; only the toolbar mode differs.
			fragment.showVersion(historicFile, historicDate);
		}
	}

	@Override
	protected void onOnlineStateChanged(boolean offline)
	{
		// While a web preview fills the fragment container, every item is hidden as if offline.
		if (getSupportFragmentManager().findFragmentById(R.id.fileBrowserFragment) instanceof WebPreviewFragment) {
			offline = true;
		}

		// menu is null until the first onCreateOptionsMenu.
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(!offline);
			}
		}

		updateFabVisibility();
	}

	@Override
	public void onBackPressed()
	{
		// Back works in order: leave selection mode, else close an open drawer, else go up a
		// folder; the activity closes only when the fragment cannot go up.
		if (inSelectionMode) {
			setItemCount(0);
			return;
		}

		DrawerLayout drawers = (DrawerLayout)findViewById(R.id.fileBrowserDrawerLayout);
		if (drawers.isDrawerOpen(Gravity.START)) {
			drawers.closeDrawer(Gravity.START);
		} else if (!fragment.navigateUp()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser_activity);

		fab = (FloatingActionButton)findViewById(R.id.fileBrowserFloatingAction);
		// Versions mode later swaps this listener and icon, and exitVersionsMode installs a
		// different listener.
		fab.setOnClickListener(new DialogOpenListener(this));

		setupToolbarAndDrawer();
		permissions = new FileBrowserAdapter2(this, getServiceLocator());

		if (savedInstanceState != null) {
			// Restored so a search result that returns after recreation can still reload its
			// folder; defaults to an empty string.
			lastHref = savedInstanceState.getString("lastHref", "");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu toolbarOptionsMenu)
	{
		// Three menus: selection, the shared-with-me root, and the main one. The menu field is not
		// updated for the shared-root menu; tintMenuIcons returns early there.
		if (inSelectionMode) {
			getMenuInflater().inflate(R.menu.menu_main_multiple, toolbarOptionsMenu);
			menu = toolbarOptionsMenu;
			updateFolderState(
				fragment.getActionMask(),		// actionMask
				fragment.isFirstSelectedDeleted(),	// firstDeleted
				fragment.isFirstSelectedOffline(),	// offline
				false);								// isBackups
		} else if (isSharedRootFolder()) {
			getMenuInflater().inflate(R.menu.search_menu_shared, toolbarOptionsMenu);
		} else {
			getMenuInflater().inflate(R.menu.menu_main, toolbarOptionsMenu);
			menu = toolbarOptionsMenu;
			// onOnlineStateChanged first hides every item when offline; the show-deleted and
			// search items are then set on top of that.
			boolean isOffline = !isNetworkAvailable();
			onOnlineStateChanged(isOffline);
			updateShowDeletedItem(toolbarOptionsMenu.findItem(R.id.action_show_deleted));
			// setFolderHref's rule again, since every title change rebuilds the menu: no search in backups.
			toolbarOptionsMenu.findItem(R.id.action_search).setVisible(!isOffline && permissions.isNotBackups(permissions.getCurrentPath()));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only sort returns at once; the other ids are tested one after another and then go to
		// super.
		if (item.getItemId() == R.id.action_sort) {
			SortDialog sorter = SortDialog.newInstance(sortOrder, sortDescending);
			sorter.setSortListener(new SelectionCallback(this), getServiceLocator());
			sorter.show(getFragmentManager(), SortDialog.class.getSimpleName());
			return true;
		}

		if (item.getItemId() == R.id.action_search) {
			// Saved so onActivityResult can reload this folder when the search returns.
			lastHref = permissions.getCurrentPath();
			Intent intent = SearchActivity.createIntent(
					this, lastHref, permissions.isSharedWithMe());
			startActivityForResult(intent, FileBrowserFragment.REQUEST_RESERVED);
		}

		if (item.getItemId() == R.id.action_show_deleted) {
			fragment.toggleDeletedFiles();
			updateShowDeletedItem(item);
		}

		if (item.getItemId() == R.id.action_select) {
			fragment.onItemLongClick(-1);
		}

		// Fetched once for the versions, restore and leave-shared branches below.
		FolderState sharedLink = getServiceLocator().get(FolderState.class);

		if (item.getItemId() == R.id.action_versions) {
			// In versions mode the same item returns to the current folder by stripping the
			// previous-versions part from the title; otherwise it opens the version list with
			// request code 5.
			if (inVersionsMode) {
				fragment.loadFolder(StringUtils.stripPreviousVersions(sharedLink.getTitle()));
				exitVersionsMode();
			} else {
				Intent versionsIntent = PreviousVersionsActivity.createIntent(this, sharedLink.getTitle());
				startActivityForResult(versionsIntent, 5);
			}
		}

		if (item.getItemId() == R.id.action_restore) {
			new VersionRestorer(getServiceLocator(), this).restore(sharedLink.getConfig());
		}

		if (item.getItemId() == R.id.action_leave_shared) {
			ItemActionHandler handler = new ItemActionHandler(
					this, getServiceLocator(), false);
			// A SharedItem is built from the open folder's title, with the file-name part as
			// token, so the item dialog acts on the folder itself.
			SharedItem fakeSharePin = new SharedItem();
			fakeSharePin.href = sharedLink.getTitle();
			fakeSharePin.isPublic = true;
			fakeSharePin.token = StringUtils.getFileName(sharedLink.getTitle());
			handler.showItemDialog(true, fakeSharePin);
		}

		if (isMultipleSelectionItem(item)) {
			fragment.onMultiSelectAction(item.getItemId());
			// setItemCount toggles, so passing 0 here leaves selection mode after the action is
			// handed over.
			setItemCount(0);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		String startHref = getIntent().getStringExtra("startHref");
		final String topHref = getIntent().getStringExtra("topHref");
		// A missing start folder becomes an empty string; topHref may stay null.
		if (startHref == null) startHref = "";

		// Intent data, when present, takes priority and is bounded by the user's home folder.
		if (getIntent().getDataString() == null) {
			showFragmentForFolder(startHref, topHref);
		} else {
			UserSettings config = getServiceLocator().get(UserSettings.class);
			showFragmentForFolder(getIntent().getDataString(), config.getHomeFolder());
		}

		FolderState sharedLink = getServiceLocator().get(FolderState.class);

		// An offline FolderState is shown as a dated snapshot. Example: a raw local offset of
		// 3,600,000 ms plus a server offset of 2 (taken as hours, 7,200,000 ms) gives 10,800,000
		// ms, which is subtracted from the timestamp before formatting with the default locale.
		if (sharedLink.isOffline()) {
			UserSettings config = getServiceLocator().get(UserSettings.class);
			long systemTimeOffset = new GregorianCalendar().getTimeZone().getRawOffset();
			systemTimeOffset += config.getServerTimeZoneOffset() * 60 * 60 * 1000L;
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy hh:mm a");
			String formatted = dateFormat.format(sharedLink.getConfig().timestamp - systemTimeOffset);
			enterVersionsMode(formatted);
		}
	}

	@Override
	public void openFolder(String href) {
		// No top folder is passed, so an existing fragment gets a null top.
		showFragmentForFolder(href, null);
	}

	@Override
	public void setTitle2(String href) {
		// Kept so setItemCount can restore it when selection mode ends.
		subtitle = href;
		getSupportActionBar().setTitle(href);
		invalidateOptionsMenu();
		// In versions mode the title comes from the FolderState path split on "/". Example:
		// "backups/Name/a/b" has 4 parts and shows "Name"; "Name/a/b" has 3 and shows index 0. Any
		// other count keeps href.
		if (inVersionsMode) {
			String title = getServiceLocator().get(FolderState.class).getTitle();
			int position = 0;
			int filecount = 3;
			if (title.startsWith("backups")) {
				position = 1;
				filecount = 4;
			}
			String[] itemNames = title.split("/");
			if (itemNames.length == filecount) {
				getSupportActionBar().setTitle(StringUtils.urlDecode(itemNames[position]));
			}

		}
	}

	@Override
	public void setNavigateUpEnabled(boolean visible) {
		// Remembered so that leaving selection mode restores this indicator state.
		drawerWasOpen = visible;
		setDrawerLocked(visible);
	}

	@Override
	public FileBrowserAdapter2 getNavigationState()
	{
		return permissions;
	}

	/**
	 * Refreshes toolbar items for the folder at href.
	 */
	@Override
	public void setFolderHref(String href) {
		// An empty href also leaves versions mode before the items are refreshed.
		if ("".equals(href)) {
			exitVersionsMode();
		}
		updateFabVisibility();
		updateMenuItems(toolbar.getMenu());
		MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
		if (item != null) {
			// Search is hidden inside backups, the same rule onCreateOptionsMenu applies again.
			item.setVisible(permissions.isNotBackups(href));
		}

		item = toolbar.getMenu().findItem(R.id.action_versions);
		if (item != null) {
			item.setVisible(permissions.isPathAccessible(href));
		}
		updateLeaveSharedItem(href);
		tintMenuIcons();
	}

	@Override
	public void showShares() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public void showFileInfo(byte[] miniThumbData, String avatarLetter, String fname, String lastName, String email,
							 Long used, Long quota, boolean showSharedWithYou, boolean showUsers, boolean showShares) {
		ProgressBar storageIndicator = (ProgressBar)findViewById(R.id.storageQuota);
		TextView avatarView = (TextView)findViewById(R.id.drawerAvatar);
		TextView username = (TextView)findViewById(R.id.username);
		TextView email2 = (TextView)findViewById(R.id.email);
		TextView quotaView = (TextView)findViewById(R.id.storageQuotaText);

		View shared = findViewById(R.id.fileBrowserNavigationSharedWithMe);
		View users = findViewById(R.id.fileBrowserNavigationUsers);
		View sharedBy = findViewById(R.id.fileBrowserNavigationSharedByMe);
		View offline = findViewById(R.id.fileBrowserNavigationOffline);

		username.setText(fname + " " + lastName);
		email2.setText(email);
		if(showSharedWithYou) {
			shared.setVisibility(View.VISIBLE);
		} else {
			shared.setVisibility(View.GONE);
		}
		if(showShares) {
			sharedBy.setVisibility(View.VISIBLE);
		} else {
			sharedBy.setVisibility(View.GONE);
		}
		if(showUsers) {
			users.setVisibility(View.VISIBLE);
		} else {
			users.setVisibility(View.GONE);
		}
		offline.setVisibility(View.VISIBLE);

		// A quota of -1 hides both the quota text and the bar.
		if (quota == -1) {
			quotaView.setVisibility(View.GONE);
			storageIndicator.setVisibility(View.GONE);
		} else {
			String str_used = FileBrowserModel.formatSizeLocalized(used, this);
			String str_quota = FileBrowserModel.formatSizeLocalized(quota, this);

			quotaView.setText(String.format(getString(R.string.storageQuota), str_used, str_quota));

			// Example: used 950 of quota 1000 gives 95, which switches the bar to the red
			// drawable.
			int percentage = (int)(((double)used / quota) * 100);
			storageIndicator.setProgress(percentage);
			if (percentage >= 95) {
				storageIndicator.setProgressDrawable(getResources().getDrawable(R.drawable.quota_progress_red));
			}
		}
		// Without thumbnail bytes the avatar shows the letter; otherwise the decoded image,
		// cropped to a circle, becomes the view background.
		if (miniThumbData == null) {
			avatarView.setText(avatarLetter);
		} else {
			Bitmap bmp = BitmapFactory.decodeByteArray(miniThumbData,0, miniThumbData.length);
			bmp = ImageUtils.toCircle(bmp);
			avatarView.setBackground(new BitmapDrawable(getResources(), bmp));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The rest runs only when requiresAuthentication is true and no passcode is pending.
		if (!requiresAuthentication()) return;
		if (shouldRequirePasscode()) return;
		getServiceLocator().get(ReferenceTracker.class).release("fileBrowserActivity");

		// clear activity intent to allow reentry from different files/views
		if (getIntent().getDataString() != null) {
			getIntent().setData(null);
		}
		UserSettings config = getServiceLocator().get(UserSettings.class);
		// Reloaded on each resume, so the sort dialog opens with the stored settings.
		sortOrder = config.getSortMethod();
		sortDescending = config.getSortOrder();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// lastHref is set only by a search or a restore, so a null value is not written.
		if (lastHref != null) {
			outState.putString("lastHref", lastHref);
		}
	}

	/**
	 * Refreshes toolbar items for the current folder.
	 *
	 * @param menu Target menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// The show-deleted item comes from the passed menu; the other items are read from the
		// toolbar's menu.
		updateShowDeletedItem(menu.findItem(R.id.action_show_deleted));
		updateMenuItems(toolbar.getMenu());
		FolderState sharedLink = getServiceLocator().get(FolderState.class);
		updateLeaveSharedItem(sharedLink.getTitle());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void showOfflineItems() {
		startActivity(new Intent(this, UploadsManagerActivity.class));
	}

	@Override
    public void showRecent() {
        Intent cacheIntent = new Intent(this, AvailableOfflineActivity.class);
        FolderState sharedLink =
            getServiceLocator().get(FolderState.class);
        cacheIntent.putExtra("current_folder", sharedLink.getFolder());
        startActivity(cacheIntent);
    }

	@Override
	public void close() {}

	private void setToolbarVersionPadding(boolean in) {
		// Entering versions mode adds top and bottom margins from dimens; leaving sets both to
		// zero.
		LinearLayout.LayoutParams layout = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
		layout.gravity = Gravity.CENTER_VERTICAL;
		int start = 0;
		if (in) start = (int)getResources().getDimension(R.dimen.folder_version_toolbar_pad_top);
		int end = 0;
		if (in) end = (int)getResources().getDimension(R.dimen.folder_version_toolbar_pad_bottom);
		layout.setMargins(0, start, 0, end);
		toolbar.setLayoutParams(layout);
		toolbar.requestLayout();
	}

	private void setDrawerLocked(boolean newState) {
		// true shows the drawer indicator; false hides it, with setDelegateFlag set to false
		// around the change and set back to true afterwards.
		if (newState) {
			drawerToggle.setDrawerIndicatorEnabled(true);
		} else {
			BaseActivity.setDelegateFlag(this, false);
			drawerToggle.setDrawerIndicatorEnabled(false);
			BaseActivity.setDelegateFlag(this, true);
		}
	}

	/** True when browsing the root of the shared-with-me folders */
	private boolean isSharedRootFolder() {
		FolderState sharedLink = getServiceLocator().get(FolderState.class);
		// True only inside shared-with-me with an empty folder title.
		return permissions.isSharedWithMe() && sharedLink.getTitle().equals(
				"");
	}

	@SuppressLint("StringFormatInvalid")
	private void enterVersionsMode(String date) {
		// The flag is set first, since the menu refresh and title code read it.
		inVersionsMode = true;
		String template = getString(R.string.versionFrom);
		String formatted = String.format(template, date);
		getSupportActionBar().setSubtitle(formatted);
		fab.setImageResource(R.drawable.versions_white);
		fab.setOnClickListener(new PreviousVersionsListener(this, this));
		setToolbarVersionPadding(true);
	}

	private void exitVersionsMode() {
		setToolbarVersionPadding(false);
		getSupportActionBar().setSubtitle("");
		fab.setImageResource(R.drawable.ic_add_white);
		fab.setOnClickListener(new SecondDialogOpenListener(this));
		inVersionsMode = false;
		// Leaving versions mode also resets the sync flags kept in FolderState.
		getServiceLocator().get(FolderState.class).setSyncFlags(false, null);
	}

	/** Update toolbar menu options based on current folder and permissions */
	private void updateMenuItems(android.view.Menu menu) {
		FolderState sharedLink = getServiceLocator().get(FolderState.class);

		UserSettings config = getServiceLocator().get(UserSettings.class);
		String deletedPrefix = config.getSharedFolder();

		// nothing to update unless the main menu is inflated
		if (menu.findItem(R.id.action_show_deleted) == null) {
			return;
		}

		// In versions mode show-deleted and select are hidden. Restore shows except at the root or
		// in backups, and the versions item becomes the way back to the current version.
		if (inVersionsMode) {
			menu.findItem(R.id.action_show_deleted).setVisible(false);
			if (permissions.isAtRoot() || permissions.isInBackups()) {
				menu.findItem(R.id.action_restore).setVisible(false);
			} else {
				menu.findItem(R.id.action_restore).setVisible(true);
			}
			menu.findItem(R.id.action_versions)
				.setTitle(R.string.currentVersion)
				.setIcon(R.drawable.versions_copy);
			menu.findItem(R.id.action_select).setVisible(false);
		} else {
			// Folders under the user's shared-folder prefix never offer show-deleted.
			if (sharedLink != null && sharedLink.getTitle().startsWith(deletedPrefix)) {
				menu.findItem(R.id.action_show_deleted).setVisible(false);
			} else {
				menu.findItem(R.id.action_show_deleted).setVisible(true);
			}
			menu.findItem(R.id.action_restore).setVisible(false);
			menu.findItem(R.id.action_versions).setVisible(permissions.isPathAccessible(sharedLink.getTitle()));
			menu.findItem(R.id.action_versions)
				.setTitle(R.string.versions)
				.setIcon(R.drawable.previous_version);
			menu.findItem(R.id.action_select).setVisible(true);
		}
	}

	/** Updates show deleted file toggle item based on last loaded folder */
	private void updateShowDeletedItem(MenuItem deletedFiles) {
		// Stored even when null, so setSharedMode does not act on an item from an older menu.
		showDeletedItem = deletedFiles;
		if (deletedFiles == null) return;

		FolderState sharedLink = getServiceLocator().get(FolderState.class);
		UserSettings config = getServiceLocator().get(UserSettings.class);
		String deletedPrefix = config.getSharedFolder();

		if (sharedLink.getTitle().startsWith(deletedPrefix)) {
			deletedFiles.setVisible(false);
		}

		String deletedTitle = getString(R.string.action_show_deleted);
		int iconResource = R.drawable.show_deleted;
		// When deleted items are shown, the item offers hiding instead of showing.
		if (sharedLink.isShowingDeleted()) {
			deletedTitle = getString(R.string.action_hide_deleted);
			iconResource = R.drawable.hide_deleted;
		}

		deletedFiles.setTitle(deletedTitle);
		deletedFiles.setIcon(iconResource);
		tintMenuIcons();
	}

	private void updateFabVisibility() {
		FolderState sharedLink = getServiceLocator().get(FolderState.class);

		// The FAB hides while selecting, without a network, or when the selection can be neither
		// shared nor downloaded. An offline FolderState keeps it shown, since it is then the
		// versions button.
		if (inSelectionMode || !isNetworkAvailable() || (!permissions.canShareSelection() && !permissions
				.canDownloadSelection() && !sharedLink.isOffline())) {
			fab.hide();
		} else {
			fab.show();
		}
	}

	private void updateLeaveSharedItem(String href) {
		MenuItem leaveItem = toolbar.getMenu().findItem(R.id.action_leave_shared);
		if (leaveItem != null) {
			// The leave-shared item is both hidden and disabled unless access to href is limited.
			boolean enabled = permissions.isPermissionLimited(href);
			leaveItem.setVisible(enabled);
			leaveItem.setEnabled(enabled);
		}
	}

	private void tintMenuIcons() {
		// No menu yet, or the shared-root menu, means nothing to tint.
		if (menu == null || isSharedRootFolder()) return;
		for (int i : menuActionIds) {
			MenuItem item = menu.findItem(i);
			if (item != null) {
				// its own copy: other screens show the same picture untinted
				Drawable icon = DrawableCompat.wrap(item.getIcon().mutate());
				DrawableCompat.setTint(icon, android.support.v4.content.ContextCompat.getColor(this, R.color.iconsColor));
				menu.findItem(i).setIcon(icon);
			}
		}
	}

	/**
	 * Set up ActionBar and drawer
	 */
	private void setupToolbarAndDrawer() {
		toolbar = (Toolbar) findViewById(R.id.fileBrowserToolbar);
		// setSupportActionBar must come before any getSupportActionBar call in this class.
		toolbar.setNavigationContentDescription("up");
		setSupportActionBar(toolbar);
		navigation = new FileInfoPresenter(getServiceLocator(), this);
		navigationView = (NavigationView) findViewById(R.id.drawerNavigationView);
		drawerLayout = (DrawerLayout) findViewById(R.id.fileBrowserDrawerLayout);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.fileBrowserNavigationDrawerOpen, R.string.fileBrowserNavigationDrawerClose);

		drawerLayout.setDrawerListener(drawerToggle);

		// While the drawer indicator is hidden, a toolbar navigation click goes to this listener
		// instead of the drawer.
		drawerToggle.setToolbarNavigationClickListener(new BackPressListener(this));

		navigation.loadInfo();
		setupNavigationClicks();
		getSupportActionBar().setHomeButtonEnabled(true);
		// syncState runs last, after the listener is registered, so the indicator matches the
		// drawer.
		drawerToggle.syncState();
	}

	@Override
	public void setSharedMode(boolean disabled) {
		if (showDeletedItem != null) {
			// Show-deleted is disabled while shared mode is on, if the item has been stored yet.
			showDeletedItem.setEnabled(!disabled);
		}
	}

	public void hideFloatingAction() {
		// The FAB is looked up again before hiding.
		fab = (FloatingActionButton)findViewById(R.id.fileBrowserFloatingAction);
		fab.hide();
	}

	public void reloadFolder() {
		fragment.reloadFolder();
	}

	@Override
	public void setSelectionCount(int count) {
		String formatedString = getString(R.string.selectedTitleTemplate);
		// The count is passed as a string to fill the template.
		formatedString = String.format(formatedString, String.valueOf(count));
		getSupportActionBar().setTitle(formatedString);
	}
}
