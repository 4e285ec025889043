/*
 * Collects account details from UserSettings for a FileInfoView and passes navigation choices on
 * to it. loadInfo reads the avatar, names, email, space figures, role and server version on each
 * call, then pushes them in a single showFileInfo call. The other public methods map each choice
 * either to openFolder with a token or to the view's own show method.
 */
package com.melterio.fileBrowser;

import app.session.StringUtils;
import app.transport.RemoteService.AccessLevel;
import app.transport.UserSettings;
import app.session.ApiException;
import app.session.ServiceRegistry;

public class FileInfoPresenter {

	public interface FileInfoView {

		void showFileInfo(byte[] avatar, String initials, String firstName, String lastName, String userName, Long usedSpace, Long totalQuota, boolean isBackupExists, boolean isSharedExists, boolean isRecentExists);

		void openFolder(String token);

		void showRecent();

		void showShares();

		void showOfflineItems();

	}
	
	private final FileInfoView view;
	private ServiceRegistry services;

	public FileInfoPresenter(final ServiceRegistry services, final FileInfoView fileInfoView) {
		this.services = services;
		this.view = fileInfoView;
	}
	
	/**
	 * Matches against the enum constants' toString, so the role must equal ReadOnlyAdmin,
	 * ReadWriteAdmin or Support exactly, including case; a null role throws NullPointerException.
	 */
	private boolean isAdminRole(final String usrRole) {
		return usrRole.equals(AccessLevel.ReadOnlyAdmin.toString())
				|| usrRole.equals(AccessLevel.ReadWriteAdmin.toString())
				|| usrRole.equals(AccessLevel.Support.toString());
	}

	public void loadInfo() {
		final UserSettings settings = services.get(UserSettings.class);
		byte[] avatar = null;
		// A failed avatar fetch is ignored, and the view then gets a null avatar.
		try {
			avatar = settings.getAvatar();
		} catch (final ApiException e) {
		}
		final String email = settings.getUserEmail();
		final String firstName = settings.getUserFirstName();
		final String lastName = settings.getUserLastName();
		final Long usedSpace = settings.getFolderSize();
		final Long totalQuota = settings.getStorageQuota();
		// Initials need both names to be non-empty; "alex" and "kim" give "AK", while an empty
		// last name leaves "".
		String initials = "";
		if (firstName.length() > 0 && lastName.length() > 0) {
			initials = firstName.substring(0, 1).toUpperCase() + lastName.substring(0, 1).toUpperCase();
		}
		// An empty shared-folder setting counts as no home folder, which also hides Recent; this
		// value is passed to showFileInfo as isBackupExists.
		final boolean isHomeFolderExists = !settings.getSharedFolder().isEmpty();
		// Shares require a server version at or above "5.5" by numeric comparison, plus an admin
		// or Support role.
		final boolean isSharedExists = (StringUtils.compareVersions(settings.getServerVersion(), "5.5") >= 0)
				&& isAdminRole(settings.getUserRole());
		// Recent requires a version at or above "6.0" and a non-empty home folder.
		final boolean isRecentExists = (StringUtils.compareVersions(settings.getServerVersion(), "6.0") >= 0)
				&& isHomeFolderExists;
		view.showFileInfo(avatar, initials, firstName, lastName, email, usedSpace, totalQuota, isHomeFolderExists,
				isSharedExists, isRecentExists);
	}

	/**
	 * The fixed token "backups" opens the backups area, and showRoot uses "" for the root.
	 */
	public void showBackups() {
		view.openFolder("backups");
	}

	public void showRoot() {
		view.openFolder("");
	}
	
	public void showRecent() {
		view.showRecent();
	}
	
	public void showShares() {
		view.showShares();
	}
	
	/**
	 * Opens the shared-folder setting, the same value loadInfo tests; openStartFolder uses the
	 * users-folder href instead.
	 */
	public void openCurrentFolder() {
		final UserSettings settings = services.get(UserSettings.class);
		final String rootHref = settings.getSharedFolder();
		view.openFolder(rootHref);
	}

	public void showOfflineItems() {
		view.showOfflineItems();
	}

	public void openStartFolder() {
		final UserSettings settings = services.get(UserSettings.class);
		final String initialFolder = settings.getUsersFolderHref();
		view.openFolder(initialFolder);
	}
	
}
