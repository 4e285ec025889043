package com.melterio.previousVersions;

import app.action.transfer.TransferAction.TransferMode;
import app.browse.BrowseQuery.BrowseEntry;
import app.platform.PlainActivity;
import app.request.RequestHandler;
import app.session.ConflictInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.StringUtils;

import com.melterio.fileBrowser.copymove.ProgressHost;
import com.melterio.fileBrowser.copymove.TransferPresenter;

/**
 * Restores a previous version over the current item: the version is copied back into the folder
 * of the item it is a version of, under the item's name. A name conflict opens the restore
 * conflict dialog, whose choice comes back through queueAction or runAction. The screen must be
 * a PlainActivity; it is closed once the restore has succeeded.
 */
public class VersionRestorer implements VersionActions {

	private final ServiceRegistry services;
	private final CloseableScreen screen;
	private TransferPresenter presenter;

	public VersionRestorer(ServiceRegistry services, CloseableScreen screen) {
		this.services = services;
		this.screen = screen;
	}

	/**
	 * The entry's title is the version path, e.g. "docs/PreviousVersions/v1/a.txt", which is
	 * restored as "docs/a.txt".
	 */
	public void restore(BrowseEntry version) {
		String versionHref = version.title.replace("/ServicesPortal/webdav/", "");
		String itemPath = StringUtils.stripPreviousVersions(versionHref);
		String name = StringUtils.getFileName(itemPath);

		RestoreVersionController view = new RestoreVersionController(new ProgressHost((PlainActivity) screen), services.get(FolderState.class));
		view.setup(name, version, screen, this);
		presenter = new TransferPresenter(services, view, new RequestHandler());
		presenter.createSingleTargetCallback(TransferMode.RESTORE, name, versionHref).onHrefResolved(StringUtils.getParentPath(itemPath));
	}

	@Override
	public void openVersion(BrowseEntry version) {
		restore(version);
	}

	@Override
	public void queueAction(TransferMode mode, ConflictInfo info) {
		presenter.requestRename(mode, info, null);
	}

	@Override
	public void runAction(TransferMode mode, ConflictInfo info) {
		presenter.requestOverride(mode, info, null);
	}
}
