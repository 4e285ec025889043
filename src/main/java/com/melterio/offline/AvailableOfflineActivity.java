/*
 * Screen listing the offline items; it implements OfflineView for an OfflineController presenter.
 * Each onResume rebuilds the recycler view's adapter, creates the presenter on the first resume or
 * re-subscribes it on later ones, and then reloads. onPause unsubscribes. Row taps and info taps
 * go to the controller, which calls back here to open a preview, start a download, show the item
 * action sheet or show the sort dialog. Leaving with back or home restores the folder state passed
 * in the launching intent.
 */
package com.melterio.offline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import offline.download.DownloadController;
import offline.download.DownloadTracker;
import offline.download.TransferServiceConnection;
import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.sort.SortDialog;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.itemInfo.ItemActionHandler;
import com.melterio.fileBrowser.itemInfo.ItemInfoSheet;
import com.melterio.fileBrowser.itemInfo.ItemInfoTag;
import com.melterio.preview.PreviewActivity;
import com.melterio.views.LayoutDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

/**
 * This is the activity for 'Available offline' menu entry
 */
public class AvailableOfflineActivity extends PlainActivity 
	implements OfflineView, OfflineFilesAdapter.RowActionListener, ItemInfoTag {

	private RecyclerView itemsView;
	/**
	 * Package-private so SortDialogCallback can pass the chosen sort to it.
	 */
	OfflineController controller;
	private OfflineFilesAdapter adapter;

	private OfflineController createController(ServiceRegistry container) {
		// The view is passed as a WeakReference, so the presenter does not keep this activity
		// reachable.
		return new OfflinePresenterFactory(this).createPresenter(new WeakReference<OfflineView>(this), container);
	}
	
	/**
	 * A missing view is ignored; GONE also removes the view from layout, not just from sight.
	 */
	private void setViewVisible(int resId, boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;

		View v = findViewById(resId);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}
	
	@Override
	public void onRowClicked(int index) {
		controller.openItem(index);
	}
	
	@Override
	public void showSortDialog(int sortMode, boolean sortAscending) {
        SortDialog sd = SortDialog.newInstance(sortMode, sortAscending);
        // SortDialogCallback routes the user's choice to controller.applySort.
        sd.setSortListener(new SortDialogCallback(this), getServiceLocator());
        sd.show(getFragmentManager(), SortDialog.class.getSimpleName());
	}
	
	@Override
	public void showItemMenu(SharedItem item, int index) {
    ServiceRegistry container = getServiceLocator();
    FolderState folderState = container.get(FolderState.class);
    ItemActionHandler itemActionHandler = new ItemActionHandler(this, container, false);
    ItemInfoSheet dialog = new ItemInfoSheet();
    // The controller is passed as one of the sheet's handlers; the other handler slots stay null.
    dialog.setHandlers(itemActionHandler, null, null, null, controller, null);
    dialog.setItemData(folderState, item, index, new FileBrowserAdapter2(this, container));
    Bundle bundle = new Bundle();
    bundle.putInt("layoutId", R.layout.file_browser_actions_menu);
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), LayoutDialog.class.getName());
	}

	@Override
	public void openPreview(String path) {
		Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("href", path);
        // This flag tells the preview screen that it was opened from the offline list.
        intent.putExtra("available_offline_activity", true);
        startActivity(intent);
	}

	@Override
	public void onInfoClicked(int index) {
		controller.showItemActions(index);
	}
	
	@Override
	public void showItems(List<OfflineFileItem> items) {
		adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // The empty-state view is shown only when the list has no items.
        setViewVisible(R.id.offline_access_no_files, items.size() <= 0);
	}
	
	@Override
	public void openFile(String path) {
	    // This local DownloadController is separate from the controller field; it starts the
	    // download through a transfer service connection.
	    DownloadController controller = new DownloadController(getServiceLocator());
        controller.startDownload(path, new DownloadTracker(this, 
            getServiceLocator()), new TransferServiceConnection(this));
	}
	
	@Override
	public void onBackPressed() {
		FolderState fs = getServiceLocator().get(FolderState.class);
		// The presenter's applySort overwrites FolderState with the offline list, so the folder
		// saved in the launching intent is restored before leaving.
		fs.loadFrom((FolderInfo) getIntent().getSerializableExtra("current_folder"));
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_access_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        BaseActivity.setDelegateFlag(this, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		// Search, show-deleted, leave-shared and select entries from the shared main menu are
		// hidden on this screen.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_show_deleted).setVisible(false);
		menu.findItem(R.id.action_leave_shared).setVisible(false);
		menu.findItem(R.id.action_select).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Home goes through onBackPressed so the folder state is restored in both cases.
	        	onBackPressed();
	        	return true;
	        case R.id.action_sort:
	        	controller.openSortDialog();
	        	return true;
	        }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// The presenter stops listening to the store while the screen is not visible; onResume
		// subscribes it again.
		controller.unsubscribe();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ServiceRegistry container = getServiceLocator();
		itemsView = (RecyclerView) findViewById(R.id.offlineItemsRecyclerView);
		itemsView.setLayoutManager(new LinearLayoutManager(this));
		// A new adapter is created on every resume; the rows are filled by the reload below.
		adapter = new OfflineFilesAdapter(this, this);
		itemsView.setAdapter(adapter);
		
		if (controller == null)
			controller = createController(container);
		else
			controller.subscribe();
		
		// Reloading on every resume picks up store changes made while the screen was paused.
		controller.reload();
	}

	@Override
	public void onItemsChanged() {
		// Rebuilds the rows from the store with the current sort.
		controller.reload();
	}
}
