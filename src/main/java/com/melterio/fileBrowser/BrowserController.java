/*
 * Drives folder browsing for a screen reached through BrowserListener. It turns taps, scrolling
 * and back presses into TransferParams, and every folder load goes through loadDirectory to the
 * Requester, with FolderLoadCallback handling the answer. The folder being shown lives in the
 * FolderState taken from the ServiceRegistry, and cache refreshes reach it on the main thread
 * through onFolderChanged. selection holds the checked SharedItems, and computeActions folds them
 * into an action bit mask. The active and pendingPath fields mark a session started at the root,
 * so that checkNavigation can jump back to the root instead of climbing one level.
 */
package com.melterio.fileBrowser;

import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.usecase.items.ItemUploadUseCase.ItemUploadRequest;
import app.platform.ObjectRegistry;
import app.transfer.TransferOp.TransferKind;
import app.transfer.TransferOp.TransferParams;
import app.transfer.TransferOp.TransferStep;
import app.transfer.ValidateOp.ValidateParams;
import app.transfer.ValidateOp.ValidateStatus;
import app.lookup.LookupOp.LookupParams;
import com.melterio.storage.OfflineItemsManager;
import app.transport.RequestSender;
import app.transport.Requester;
import app.transport.RemoteService.ChangeObserver;
import app.transport.StreamSource;
import app.transport.UserSettings;
import app.transport.ViewController;
import app.session.ApiException;
import app.session.ApiException.ErrorCode;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import app.refcount.ReferenceTracker;
import com.melterio.preview.PreviewLoader;
import app.transport.Registry;

public class BrowserController implements ChangeObserver {
	final private ServiceRegistry services;
	private Requester requests;
	/**
	 * Shared folder state: its title is the token of the folder shown, and getItem finds listed
	 * items by adapter position.
	 */
	FolderState navigator;
	/**
	 * Set when onScrolled asks for the next page; while it is true, further scrolling starts no
	 * other CONTINUE load.
	 */
	boolean continuing;
	/**
	 * The last refresh the cache sent since the latest load was asked for. Posted from the cache's
	 * pool, it can come in before that load's own cached answer, and is newer than it.
	 */
	FolderInfo refreshed;
	BrowserListener listener;
	/**
	 * Set through setLastPath; when the current title equals it, checkNavigation stops climbing
	 * and returns false.
	 */
	private String lastPath;
	/**
	 * Items checked in selection mode, in the order they were picked. The first one is the
	 * reference for computeActions and for the isFirstSelected queries, and getSelection hands out
	 * this same list.
	 */
	private ArrayList<SharedItem> selection = new ArrayList<>();
	/**
	 * Href of the first public item entered during an active root session; pressing back while it
	 * is still shown makes checkNavigation go to the root.
	 */
	private String pendingPath;
	/**
	 * Set by goToRoot; openPath and the root branch of checkNavigation clear it.
	 */
	private boolean active;

	public interface BrowserListener {

		void showEmpty();

		void showMenu();

		void beginLoading();

		void setLoading(boolean b);

		boolean isBusy();

		void showError(ErrorCode errorCode, String msg);

		void registerReceiver2(BroadcastReceiver receiver, String filter);

		void refreshList();

		void updateNavigation(boolean hasReferences, boolean shareView);

		void openPreview(String token);

		void openFileDirect(String name);

		void previewFile(String name);

		void showDirectory(TransferParams params);

		void showProgress();

		void showMessage(String string);

		void showFile(String token, String fileName, boolean isDirectory,
                      Integer referenceCount);

		void setPathState(String string, boolean b);

		void validateAccess(String name, ValidateStatus status,
                            PathCallback authResultListener);

	}

	/**
	 * AuthResultListener, built around an AccessCheckCallback, is handed to validateAccess as one
	 * of these.
	 */
	public interface PathCallback {

		void onResult(final String token, final String folder);
	}

	/**
	 * Requester and FolderState are fetched once here, while other services are looked up from the
	 * registry on each call.
	 */
	public BrowserController(final ServiceRegistry services,
			final BrowserListener browserActivity) {
		this.services = services;
		listener = browserActivity;
		continuing = false;
		requests = services.get(Requester.class);
		navigator = services.get(FolderState.class);
	}

	// Clears the action bits that the given item does not allow
	private int restrictFlags(final SharedItem item, int restrictedFlags) {
		// Bit 8 survives only for ReadWrite items that allow moving. For example, 62 & ~8 gives
		// 54.
		if (!(item.access.equals(SharedItem.Access.ReadWrite) && item.settings.move)) {
			restrictedFlags &= ~8;
		}
		// Bit 0x10 survives for ReadWrite items that allow deleting, and for every deleted item.
		if (!((item.access.equals(SharedItem.Access.ReadWrite) && item.settings.delete) || item.isDeleted)) {
			restrictedFlags &= ~0x10;
		}
		// Bit 2 is cleared for deleted items, for public items and for items whose expiresAt is
		// above 20971520.
		if (item.isDeleted || item.isPublic || item.expiresAt > 20971520L) {
			restrictedFlags &= ~2;
		}
		return restrictedFlags;
	}

	/**
	 * Stores count through putCountFor before showing loading and starting a load of path at the
	 * given step; handleItem and openChild both leave a folder this way.
	 */
	private void navigateTo(final int count, final String path,
			final TransferStep step) {
		navigator.putCountFor(count);
		listener.beginLoading();
		final TransferParams params = new TransferParams();
		params.token = path;
		params.cursor = step;
		loadDirectory(params, false, false);
	}

	/**
	 * Sends an access check for folder string, using name as the code and the folder's link as the
	 * origin. AccessCheckCallback then either opens the folder or asks the listener to validate
	 * access.
	 */
	void fetchInfo(final String name,
			final String string) {
		final ValidateParams params = new ValidateParams();
		params.origin = navigator.getLinkFor(string);
		params.code = name;
		requests.execute(params, services, new AccessCheckCallback(this, string,
				name));
	}

	// Bit mask of the actions allowed for the whole selection
	private int computeActions(int flags) {
		int size = selection.size();
		int actions = 62;
		// An empty selection returns the full mask 62 without consulting the offline manager.
		if (size == 0) {
			return 62;
		}
		final OfflineItemsManager manager = services.get(OfflineItemsManager.class);
		final boolean isDirectory = selection.get(0).isDeleted;
		final boolean isOnline = manager.contains(selection.get(0).href);
		final UserSettings settings = services.get(UserSettings.class);
		// Outside the shared folder the starting mask is 30, which is 62 without 0x20. For
		// example, one ReadWrite item that allows move and delete, and is neither deleted nor
		// public, gives 30 here but 62 inside the shared folder.
		if (!navigator.getTitle().equals(settings.getSharedFolder())) {
			actions = 30;
		}
		for (final SharedItem item : selection) {
			actions = restrictFlags(item, actions);
			// The first selected item is the reference. Mixing deleted with other items clears 0x10,
			// and mixing offline with non-offline items clears 2.
			if (item.isDeleted != isDirectory) {
				actions &= ~0x10;
			}
			if (manager.contains(item.href) != isOnline) {
				actions &= ~2;
			}
		}
		return actions;
	}

	/**
	 * Non-public items are opened by href as preview-only, as a preview when PreviewLoader can
	 * show them, or directly. Public items are navigated into with navigateTo.
	 */
	private void handleItem(final SharedItem item, final int count) {
		if (item == null) {
			return;
		}
		if (!item.isPublic) {
			final PreviewLoader loader = new PreviewLoader(services);
			if (item.access == SharedItem.Access.PreviewOnly) {
				listener.previewFile(item.href);
			} else if (loader.isPreviewable(item.href)) {
				listener.openPreview(item.href);
			} else {
				listener.openFileDirect(item.href);
			}
		} else {
			// Items whose recipient type is "Backup" are entered with REFRESH instead of START.
			final TransferStep step = item.recipient != null && "Backup"
					.equals(item.recipient.type) ? TransferStep.REFRESH : TransferStep.START;
			// Only the first public item entered during an active session is remembered, so back
			// from it leads to the root.
			if (active && pendingPath == null) {
				pendingPath = item.href;
				listener.refreshList();
			}
			navigateTo(count, item.href, step);
		}
	}

	private BroadcastReceiver createUploadReceiver(final String path) {
		return new UploadFinishedReceiver(this, path);
	}

	private String stripServerPrefix(final String path) {
		final UserSettings settings = services.get(UserSettings.class);
		return path.replace(settings.getServerAddress(), "");
	}

	private String rootOf(final String path) {
		if (path.startsWith("backups")) {
			return "backups";
		}
		return "";
	}

	/**
	 * An offline folder whose token splits on "/" into this many parts climbs straight to rootOf:
	 * 4 parts under "backups", 3 elsewhere. For example, "backups/a/b/c" has 4 parts.
	 */
	private int expectedDepth(final String path) {
		if (path.startsWith("backups")) {
			return 4;
		}
		return 3;
	}

	/**
	 * Returns false when no server address is set; otherwise it is a plain substring test, so the
	 * address may appear anywhere in path.
	 */
	private boolean isInBase(final String path) {
		final UserSettings settings = services.get(UserSettings.class);
		final String base = settings.getServerAddress();
		if (base == null) {
			return false;
		}
		return path.contains(base);
	}

	/**
	 * Looks up the item by its href without the server address; ItemSelectionListener receives the
	 * answer.
	 */
	final void requestDetails(final String href) {
		final LookupParams params = new LookupParams();
		params.key = stripServerPrefix(href);
		requests.execute(params, services, new ItemSelectionListener(this));
	}

	/**
	 * Adds or removes the item at count, then returns the recomputed action mask. A position with
	 * no item leaves the selection as it is, and removal matches by the item's equals.
	 */
	public int toggleSelection(final int count, final boolean isSelected) {
		final SharedItem item = navigator.getItem(count);
		if (isSelected) {
			if (item != null) {
				selection.add(item);
			}
		} else {
			if (item != null) {
				selection.remove(item);
			}
		}
		return computeActions(62);
	}

	/**
	 * Asks for the next page when the first visible row is within 200 rows of the end, the folder
	 * reports it is loaded, and no page request is pending. For example, with 250 items row 60
	 * triggers a load (60 + 200 > 250), while row 40 does not.
	 */
	public void onScrolled(final int firstVisibleItem) {
		final int total = navigator.getSize();
		if (firstVisibleItem < total
				&& firstVisibleItem + 200 > total
				&& navigator.isLoaded() && !continuing) {
			continuing = true;
			final TransferParams params = new TransferParams();
			params.token = navigator.getTitle();
			params.cursor = TransferStep.CONTINUE;
			loadDirectory(params, false, false);
		}
	}

	/**
	 * The item is picked by count, and flags goes on to handleItem, which passes it to navigateTo
	 * for putCountFor.
	 */
	public void onItemAction(final int count, final int flags) {
		handleItem(navigator.getItem(count), flags);
	}

	/**
	 * Queues the upload on file system index 4 with no callback, so neither success nor failure is
	 * reported back here.
	 */
	public void requestUpload(final Uri itemUri, final String targetFolder) {
		final RequestSender sender = services.get(RequestSender.class);
		final ItemUploadRequest request = new ItemUploadRequest();
		request.fileSystemIndex = 4;
		request.sourcePath = itemUri.toString();
		request.destinationFolder = targetFolder;
		sender.execute(request, services, null);
	}

	@Override
	public void onError(final ApiException e) {
		listener.showError(e.getErrorCode(), e.getErrorMessage());
	}

	@Override
	public void onFolderChanged(final FolderInfo info) {
		// The cache's refresh calls this on a pool thread; the list behind the adapter changes on the
		// main thread only. A refresh that comes in before the load's own cached answer is kept as
		// refreshed, and that answer shows it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				refreshed = info;
				// A refresh for another folder is still stored in refreshed but is not shown.
				if (info.path.equals(navigator.getTitle())) {
					navigator.loadFrom(info);
					listener.updateNavigation(navigator.getSize() == 0,
							(info.locked || info.kind == FolderInfo.Permission.PREVIEW_ONLY));
				}
			}
		});
	}

	public void loadDirectory(final TransferParams params,
			final boolean isLogicalBack, final boolean forceRefresh) {
		// The kind is BACKUP for "backups" and for anything under "backups/", and PERSONAL
		// otherwise, so a token such as "backupsX" stays PERSONAL.
		final TransferKind kind = params.token.equals("backups") || params.token.startsWith("backups" + "/") ? TransferKind.BACKUP : TransferKind.PERSONAL;
		params.kind = kind;
		params.useCache = navigator.isShowingDeleted();
		params.options = this;
		refreshed = null;
		final ReferenceTracker tracker = services.get(ReferenceTracker.class);
		// A reference is taken under "fileBrowser:" plus the token before the request goes out,
		// and the tracker is handed to FolderLoadCallback along with the params.
		tracker.acquire("fileBrowser:" + params.token);
		requests.execute(params, services, new FolderLoadCallback(
				this, tracker, params, isLogicalBack, forceRefresh));
	}

	public void setListener(final BrowserListener listener2) {
		listener = listener2;
	}

	/**
	 * Keeps only the part of href after its fourth segment, then previews it when PreviewLoader
	 * can, or else opens it directly.
	 */
	public void openFile(final String href) {
		final String path = StringUtils.getPathAfterFourthSegment(href);
		final PreviewLoader loader = new PreviewLoader(services);
		if (loader.isPreviewable(path)) {
			listener.openPreview(path);
		} else {
			listener.openFileDirect(path);
		}
	}

	public void openChild(final String name, final int selectedCount) {
		final FolderState state = services.get(FolderState.class);
		final String title = state.getTitle();
		// The root (empty title) gets no leading slash. For example, title "a" and name "b c" give
		// "a/b c", the plain path every other token is.
		final String target = title + (title.isEmpty() ? "" : "/")
				+ name;
		navigateTo(selectedCount, target, TransferStep.START);
	}

	/**
	 * A location stored under FileBrowserActivity's class name, when present, is refreshed instead
	 * of the current title. isKeepState reaches loadDirectory as forceRefresh only in that REFRESH
	 * branch.
	 */
	public void refresh(final boolean isKeepState) {
		final ObjectRegistry objects = services.get(ObjectRegistry.class);
		final String lastLocation = (String) objects.take(FileBrowserActivity.class
				.getName());
		navigator.putCountFor(0);
		// At the root during an active session the root is restarted from START, and any stored
		// location is not used.
		if (active && navigator.getTitle().equals("")) {
			final TransferParams params = new TransferParams();
			params.cursor = TransferStep.START;
			params.token = "";
			params.restart = true;
			active = true;
			loadDirectory(params, false, false);
		} else {
			final TransferParams params = new TransferParams();
			params.token = lastLocation == null ? navigator.getTitle() : lastLocation;
			params.cursor = TransferStep.REFRESH;
			params.useCache = navigator.isShowingDeleted();
			loadDirectory(params, false, isKeepState);
		}
	}

	public boolean isActive() {
		return active;
	}

	public int getSelectionCount() {
		return selection.size();
	}

	/**
	 * The finished-upload receiver is registered for the target before startUpload runs, so it is
	 * already listening when the upload ends.
	 */
	public void uploadFile(final Uri i, final String path) {
		final StreamSource source = services.get(StreamSource.StreamFactory.class).create(i
				.toString());
		final ViewController viewController = services.get(ViewController.class);
		// The target is the decoded path, a '/', and the source's name; for example "a%20b" with
		// "x.jpg" gives "a b/x.jpg".
		final String target = StringUtils.urlDecode(path) + '/' + source.getName();
		listener.registerReceiver2(createUploadReceiver(target),
				"upload_finished_action");
		viewController.startUpload(i.toString(), target);
	}

	public void setLastPath(final String string) {
		lastPath = string;
	}

	public ArrayList<SharedItem> getSelection() {
		return selection;
	}

	/**
	 * Accepts either a full link or a plain token, and any call ends an active root session.
	 */
	public void openPath(final String path) {
		listener.beginLoading();
		final TransferParams params = new TransferParams();
		final boolean inBase = isInBase(path);
		active = false;
		// A link must also contain the server address, or FILE_NOT_FOUND is shown and nothing
		// loads. A link that passes is loaded with REDIRECT once the address is stripped.
		if (path.contains("https://")) {
			if (!inBase) {
				listener.showError(ErrorCode.FILE_NOT_FOUND, null);
				return;
			}
			params.cursor = TransferStep.REDIRECT;
			params.token = stripServerPrefix(path);
		} else {
			params.cursor = TransferStep.START;
			params.token = path;
		}
		// A link inside the base that contains "dl=" is also passed whole as params.locale.
		if (path.contains("dl=") && inBase) {
			params.locale = path;
		}
		loadDirectory(params, false, false);
	}

	/**
	 * Creates the file on the same file system index 4 that requestUpload uses.
	 */
	public Uri createPhotoUri() {
		final BaseFileSystem fileSystem = services.get(FileSystemManager.class)
				.getFileSystem(4);
		// The name has a resolution of one second, so two calls in the same second return the same
		// file.
		final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		final String photoFileName = "Photo_" + timestamp + ".jpg";
		File photoFile;
		try {
			photoFile = fileSystem.getOrCreateFile(Environment.DIRECTORY_PICTURES + "/"
					+ photoFileName);
		} catch (final ApiException e) {
			// Returns null when the file system cannot create the file, so callers must check for
			// it.
			return null;
		}
		return Uri.fromFile(photoFile);
	}

	/**
	 * Handles a back press. It returns true when the press is used, either by moving or because
	 * the listener is busy, and false when there is no title to climb from or the title equals
	 * lastPath.
	 */
	public boolean checkNavigation() {
		final String path = navigator.getTitle();
		final boolean hasReference;
		// During an active session, the pending item's folder jumps to the root, and the root
		// itself is reopened through openPath, which ends the session.
		if (active) {
			if (path.equals(pendingPath)) {
				goToRoot();
				pendingPath = null;
				listener.refreshList();
				return true;
			} else if (path.equals("")) {
				listener.setLoading(false);
				openPath("");
				pendingPath = null;
				active = false;
				listener.refreshList();
				return true;
			}
		}
		if (lastPath != null && path.equals(lastPath)) {
			return false;
		}
		// A busy listener swallows the press without moving.
		if (listener.isBusy()) {
			return true;
		}
		hasReference = navigator.hasTitle();
		if (hasReference) {
			navigator.putCountFor(0);
			final String parent;
			// An offline folder at its expected depth goes straight to rootOf and clears its sync
			// flags.
			if (navigator.isOffline()
					&& (navigator.getTitle().split("/").length == expectedDepth(navigator
							.getTitle()))) {
				parent = rootOf(navigator.getTitle());
				navigator.setSyncFlags(false, null);
			} else {
				final String current = navigator.getTitle();
				// The parent is the token up to its last slash; for example "a/b/c" gives "a/b",
				// and "a" gives the root "".
				final int index = current.lastIndexOf("/");
				parent = (-1 != index) ? current.substring(0, index) : "";
			}
			listener.beginLoading();
			final TransferParams params = new TransferParams();
			params.token = parent;
			params.cursor = TransferStep.START;
			loadDirectory(params, true, false);
		}
		return hasReference;
	}

	public void clearSelection() {
		selection.clear();
	}

	/**
	 * Returns false for an empty selection; otherwise it describes only the first selected item,
	 * the same reference that computeActions compares against.
	 */
	public boolean isFirstSelectedDeleted() {
		if (selection.size() == 0) {
			return false;
		}
		return selection.get(0).isDeleted;
	}

	/**
	 * Like isFirstSelectedDeleted, this returns false when empty and otherwise checks only the
	 * first selected item.
	 */
	public boolean isFirstSelectedOffline() {
		if (selection.size() == 0) {
			return false;
		}
		final OfflineItemsManager manager = services.get(OfflineItemsManager.class);
		return manager.contains(selection.get(0).href);
	}

	/**
	 * Restarts the root listing and begins an active session, which handleItem and checkNavigation
	 * use to send back presses to the root.
	 */
	public void goToRoot() {
		listener.beginLoading();
		final TransferParams params = new TransferParams();
		params.cursor = TransferStep.START;
		params.token = "";
		params.restart = true;
		active = true;
		loadDirectory(params, false, false);
	}

}
