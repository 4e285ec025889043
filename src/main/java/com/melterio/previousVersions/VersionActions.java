package com.melterio.previousVersions;

import app.action.transfer.TransferAction.TransferMode;
import app.browse.BrowseQuery.BrowseEntry;
import app.session.ConflictInfo;

/**
 * Restore actions on a previous version: openVersion restores the version given, and the two
 * others retry a restore that met a name conflict.
 */
public interface VersionActions {

	void openVersion(BrowseEntry version);

	/**
	 * Keeps both: the restored version is saved under a new name.
	 */
	void queueAction(TransferMode mode, ConflictInfo info);

	/**
	 * Replaces the item in the way by the restored version.
	 */
	void runAction(TransferMode mode, ConflictInfo info);
}
