/*
 * Answers questions about the current folder for the browser UI, reading a FolderState taken once
 * from the ServiceRegistry. It covers path checks such as root, backups, shared root and
 * accessibility, and folder permission flags from the folder settings. It also gives per-item
 * values by index: name, size text, link, shared and offline markers. Two static helpers turn byte
 * counts into text using 1024-based units, and one of them uses localized unit labels.
 */
package com.melterio.fileBrowser;

import android.content.Context;

import app.platform.PlainActivity;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.UserSettings;
import com.melterio.storage.OfflineItemsManager;

import pt.ptempresas.android.dvirtual360.R;

public class FileBrowserModel {

	// Fields
	private final ServiceRegistry services;
	/**
	 * Fetched once in the constructor, so every query reads the same FolderState object.
	 */
	private final FolderState fileList;
	private final PlainActivity contextHolder;

	/**
	 * Binary units: MEGABYTE is 1,048,576 and each later constant is 1024 times the one before.
	 */
	public static final double MEGABYTE = Math.pow(1024, 2);
	public static final double GIGABYTE = Math.pow(1024, 3);
	public static final double TERABYTE = Math.pow(1024, 4);
	
	// Init
	public FileBrowserModel(ServiceRegistry services, PlainActivity contextHolder) {
		this.services = services;
		this.contextHolder = contextHolder;
		this.fileList = services.get(FolderState.class);
	}

	// App logic
	public static String formatSizeLocalized(Long sizeBytes, Context context) {
		String out;
		if (1 == sizeBytes) {
			out = context.getString(R.string.oneByte);
		} else if (sizeBytes < 1024) {
			out = sizeBytes + " " + context.getString(R.string.bytes);
		} else if (sizeBytes < MEGABYTE) {
			double size = sizeBytes / 1024.0;
			out = String.format("%.1f ", size) + context.getString(R.string.kiloByte);
		} else if (sizeBytes < GIGABYTE) {
			double size = sizeBytes / MEGABYTE;
			out = String.format("%.1f ", size) + context.getString(R.string.megaByte);
		} else if (sizeBytes < TERABYTE) {
			double size = sizeBytes / GIGABYTE;
			out = String.format("%.1f ", size) + context.getString(R.string.gigaByte);
		} else {
			double size = sizeBytes / TERABYTE;
			out = String.format("%.1f ", size) + context.getString(R.string.teraByte);
		}

		return out;
	}

	/**
	 * The unit comes from requiredBytes, not sizeValue, so several values can be shown in one
	 * shared unit with two decimals and no unit label. For example, sizeValue 512 with
	 * requiredBytes 2048 falls in the kilobyte branch and gives "0.50".
	 */
	public static String formatSizeFixed(Long sizeValue, Long requiredBytes) {
		String output = "";
		if (requiredBytes < 1024) {
			output = sizeValue.toString();
		} else if (requiredBytes < MEGABYTE) {
			Double partialValue = sizeValue / 1024.0;
			output = String.format("%.2f", partialValue);
		} else if (requiredBytes < GIGABYTE) {
			Double partialValue = sizeValue / MEGABYTE;
			output = String.format("%.2f", partialValue);
		} else if (requiredBytes < TERABYTE) {
			Double partialValue = sizeValue / GIGABYTE;
			output = String.format("%.2f", partialValue);
		} else {
			Double partialValue = sizeValue / TERABYTE;
			output = String.format("%.2f", partialValue);
		}
		return output;
	}

	/**
	 * Only a strictly newer server counts, since equal versions compare as 0.
	 */
	private boolean isServerVersionAbove(String version) {
		// Dot-separated parts compared as numbers, after appending ".0"; "6.0" is compared as
		// "6.0.0".
		return StringUtils.compareVersions(services.get(UserSettings.class).getServerVersion(), version + ".0") > 0;
	}
	
	// Internal
	protected SharedItem getItem(int index) {
		SharedItem item;
		item = fileList.getItem(index);
		return item;
	}

	// User interface
	public String getCurrentPath() {
		return fileList.getTitle();
	}
	
	public FolderInfo.Permission getCurrentFolderInfo() {
		return fileList.getAccess();
	}
	
	/**
	 * A path is refused when it is empty, when deleted items are shown, when it is "backups", or
	 * when it lies under the shared root. The length check stops an empty shared root from
	 * matching every path through startsWith.
	 */
	public boolean isPathAccessible(String path) {
		UserSettings userSettings = services.get(UserSettings.class);
		String sharedRoot = userSettings.getSharedFolder();
		return (!path.equals(""))
				&& (!fileList.isShowingDeleted())
				&& (!path.equals("backups"))
				&& (!((sharedRoot.length() > 0) && path.startsWith(sharedRoot)));
	}

	public boolean isNotBackups(String path) {
		return !path.equals("backups");
	}

	/**
	 * The length check keeps an empty shared root from matching an empty title.
	 */
	public boolean isAtSharedRoot() {
		UserSettings userSettings = services.get(UserSettings.class);

		String sharedRoot = userSettings.getSharedFolder();
		return fileList.getTitle().equals(sharedRoot) && (sharedRoot.length() > 0);
	}

	/**
	 * The current folder counts as root when its parent path, after stripPreviousVersions, is
	 * empty.
	 */
	public boolean isAtRoot() {
		String thisDir = StringUtils.stripPreviousVersions(fileList.getTitle());
		String parentPath = StringUtils.getParentPath(thisDir);
		return parentPath.equals("");
	}

	public boolean isInBackups() {
		String thisDir = StringUtils.stripPreviousVersions(fileList.getTitle());
		String parentPath = StringUtils.getParentPath(thisDir);
		return parentPath.startsWith("backups");
	}
	
	/**
	 * An empty folder has no first item to inspect, so it is judged only by whether the path
	 * starts with the shared folder. Otherwise it needs four things: a first item with a
	 * recipient, a recipient name different from the second segment of the user ref, a path that
	 * is not the shared folder itself, and a server newer than 6.0.0.
	 */
	public boolean isPermissionLimited(String path) {
		UserSettings userSettings = services.get(UserSettings.class);
		
		String rootName = StringUtils.getSecondSegment(userSettings.getUserRef());
		SharedItem firstItem =  fileList.getItem(0);

		if (firstItem == null) {
			// empty folder
			String shared = userSettings.getSharedFolder();
			if (path.startsWith(shared)) {
				return true;
			} else {
				return false;
			}
		} else {
			return ((firstItem.recipient != null)
					&& (!firstItem.recipient.name.equals(rootName))
					&& (!path.equals(userSettings.getSharedFolder())))
					&& (isServerVersionAbove("6.0"));
		}
	}

	public int getItemCount() {
		return fileList.getSize();
	}

	/**
	 * A folder without settings allows no sharing, and the same null check applies to folder
	 * creation and download.
	 */
	public boolean canShareSelection() {
		return ((fileList.getSettings() != null) && fileList.getSettings().manageSharing);
	}
	
	/**
	 * Whether a new folder may be created in the current folder.
	 */
	public boolean canCreateFolder() {
		return ((fileList.getSettings() != null) && fileList.getSettings().createFolder);
	}

	public boolean canDownloadSelection() {
		return ((fileList.getSettings() != null) && fileList.getSettings().download);
	}

	/**
	 * Formats the item's expiresAt value through formatSizeLocalized. It returns null for a
	 * missing item or one marked isPublic.
	 */
	protected String getItemSizeText(int pos) {
		String sizeText;

		SharedItem item = getItem(pos);
		
		if ((item != null) && (!item.isPublic)) {
			sizeText = formatSizeLocalized(item.expiresAt, contextHolder);
		} else {
			sizeText = null;
		}
		
		return sizeText;
	}
	
	/**
	 * Uses the item's token as the displayed name, and an empty string when the item or token is
	 * null.
	 */
	public String getItemName(int pos) {		
		SharedItem item = getItem(pos);
		
		String title;
		if ((item != null) && (item.token != null)) {
			title = item.token;
		} else {
			title = "";
		}
		
		return title;
	}

	/**
	 * The item must exist at pos, because the field is read without a null check. The adapter uses
	 * this result to show the link icon.
	 */
	public boolean isItemEditable(int pos) {
		SharedItem item = getItem(pos);
		
		boolean canEdit = item.hasLinks;
		return canEdit;
	}

	/**
	 * Returns isShared; the adapter uses it to show the shared icon.
	 */
	public boolean isItemLocked(int pos) {
		SharedItem item = getItem(pos);

		boolean locked = item.isShared;
		return locked;
	}

	/**
	 * An item counts as offline when its href is present in the OfflineItemsManager service.
	 */
	public boolean isItemAvailableOffline(int pos) {
		return services.get(OfflineItemsManager.class).contains(getItem(pos).href);
	}

}
