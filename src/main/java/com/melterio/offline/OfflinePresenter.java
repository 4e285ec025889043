/*
 * Presenter for the offline list. It loads items from OfflineItemsManager and sorts them with
 * ItemComparator, using the mode and direction first read from user settings. The sorted list is
 * published both to FolderState and to the view as rows. It registers itself as a store listener
 * under a fixed key, in the constructor and again in subscribe. On any item state change it posts
 * a UiRefreshTask to the activity's UI thread, which reloads the list. The view is held only
 * through a WeakReference.
 */
package com.melterio.offline;

import android.content.Context;

import app.platform.PlainActivity;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.transport.UserSettings;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.preview.PreviewLoader;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem;

import pt.ptempresas.android.dvirtual360.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflinePresenter implements OfflineController, OfflineItemsManager.OfflineItemListener {
	private WeakReference<OfflineView> viewRef;
    private Context context;
	private ServiceRegistry container;
	/**
	 * Package-private, together with sortAscending, because ItemComparator reads them during each
	 * sort.
	 */
	int sortMode;
	boolean sortAscending;
	List<OfflineItem> items = new ArrayList<OfflineItem>();
	OfflineItemsManager store;

	public OfflinePresenter(Context context, WeakReference<OfflineView> viewRef, ServiceRegistry container) {
		this.context = context;
		this.container = container;
		this.viewRef = viewRef;

		UserSettings settings = container.get(UserSettings.class);

		this.sortMode = settings.getSortMethod();
		this.sortAscending = settings.getSortOrder();
		store = container.get(OfflineItemsManager.class);
		
		// The same key is used by unsubscribe, which removes the listener by key alone.
		store.addListener("*?*", this);
	}

	/**
	 * Keeps the sorted order, so FolderState children line up with the displayed rows.
	 */
	private List<SharedItem> toItemInfos(List<OfflineItem> items) {
		List<SharedItem> result = new ArrayList<SharedItem>();
		
		for (OfflineItem item : items) {
			result.add(item.sharedItem);
		}
		
		return result;
	}

	/**
	 * A single FileBrowserAdapter2 builds the subtitle for every row; row.path keeps the href used
	 * for opening and progress tracking.
	 */
	private List<OfflineFileItem> toRows(List<OfflineItem> items) {
		List<OfflineFileItem> result = new ArrayList<OfflineFileItem>();
		FileBrowserAdapter2 fba = new FileBrowserAdapter2(context, container);
		
		for (OfflineItem item : items) {
			OfflineFileItem row = new OfflineFileItem();
			row.name = item.sharedItem.token;
			row.details = fba.getOfflineSubtitle(item, false);
			row.iconRes = FileBrowserAdapter2.iconResourceFor(context, item.sharedItem);
			row.actionIconRes = R.drawable.more;
			row.status = item.state;
			row.path = item.sharedItem.href;
			result.add(row);
		}

		return result;
	}
	
	@Override
	public void openSortDialog() {
		OfflineView view = viewRef.get();
		if (view == null) {
			return;
		}
		view.showSortDialog(sortMode, sortAscending);
	}
	
	@Override
	public void openItem(int index) {
		OfflineView view = viewRef.get();
		// The index refers to the list as last sorted, which matches the row order the view shows.
		SharedItem item = items.get(index).sharedItem;
		
		// Items the store does not report as updated are not opened.
		if (!isAvailableOffline(item.href)) {
			return;
		}
		
		PreviewLoader preview = new PreviewLoader(container);
		// Files that can be previewed open in the preview screen; others go to the view's openFile
		// download path.
		if (preview.isPreviewable(item.href)) {
			view.openPreview(item.href);
		} else {
			view.openFile(item.href);
		}
	}
	
	@Override
	public void applySort(final int sortMode, final boolean sortAscending) {
		this.sortMode = sortMode;
		this.sortAscending = sortAscending;
		// Sorts the items list in place, so later index lookups use the new order.
		Collections.sort(items, new ItemComparator(this));
		
		FolderState state = container.get(FolderState.class);
		FolderInfo folder = new FolderInfo();
		folder.children = toItemInfos(items);
		// FolderState is replaced by an unnamed folder holding the offline items, which is why the
		// activity restores the previous folder on back.
		folder.path = "";
		folder.name = "";
		state.loadFrom(folder);
		
		viewRef.get().showItems(toRows(items));
	}
		
	public boolean isAvailableOffline(String token) {
		return store.isUpdated(token);
	}

	@Override
	public void subscribe() {
		store.addListener("*?*", this);
	}

	@Override
	public void showItemActions(int index) {
		viewRef.get().showItemMenu(items.get(index).sharedItem, index);
	}
	
	@Override
	public void unsubscribe() {
		store.removeListener("*?*");
	}

	@Override
	public void reload() {
		// Replaces the list with the store's current items, then reapplies the current sort and
		// redraws.
		items = store.getItems();
		applySort(sortMode, sortAscending);
	}

	@Override
	public void onProgress(String href,long current, long total) {
	}

	@Override
	public void onStateChanged(String href, OfflineItem.OfflineItemState state) {
		// The view is cast to PlainActivity so the reload runs on the UI thread; nothing is posted
		// once the activity has been collected.
		if (viewRef.get() != null) {
			((PlainActivity) viewRef.get()).runOnUiThread(new UiRefreshTask(this));
		}
	}

	@Override
	public void notifyItemsChanged() {
		viewRef.get().onItemsChanged();
	}

}
