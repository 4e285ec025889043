/*
 * Transfer view for restoring a previous version: it shows a restore status when the transfer
 * starts, opens a version-specific conflict dialog when a conflict is reported, and on success
 * posts a snackbar and closes the owning screen. Every field those callbacks read is supplied by
 * setup, so setup must run before the transfer reports back, or null values reach the dialog and
 * the close call.
 */
package com.melterio.previousVersions;

import android.os.Bundle;

import com.melterio.fileBrowser.copymove.HostActivity;
import com.melterio.fileBrowser.copymove.TransferListener;
import com.melterio.fileBrowser.copymove.TransferViewImpl;
import com.melterio.views.ActionToast;
import com.melterio.views.LayoutDialog;
import com.melterio.views.dialogs.ConflictDialogFragment;

import app.action.transfer.TransferAction.TransferMode;
import app.browse.BrowseQuery.BrowseEntry;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.FolderState;

import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

public class RestoreVersionController extends TransferViewImpl {

	private VersionActions menuHandler;
	private String filePath;
	private BrowseEntry fileVersion;
	private CloseableScreen restoreHandler;
	

	public RestoreVersionController(HostActivity host, FolderState folderState) {
		super(host, folderState);
	}

	@Override
	public void showStarted(TransferMode mode) {
		host.showStatus(host.getString(R.string.restoreProgress));
	}

	@Override
	public void showConflict(TransferMode mode,
		TransferListener callback, ConflictInfo info,
		List<FilePaths> conflicts) {
		ConflictDialogFragment fragment = new ConflictDialogFragment();
		// Hands the dialog the file path, version and presenter that setup stored.
		fragment.setEntry(filePath, fileVersion);
		fragment.setCallbackAndInfo(mode, info);
		fragment.setVersionsManager(menuHandler);
	    Bundle args = new Bundle();
	    // The dialog picks its layout from this argument, here the restore version menu.
	    args.putInt("layoutId", R.layout.restore_version_menu);
	    fragment.setArguments(args);
	    fragment.show(getSupportFragmentManager(), LayoutDialog.class.getName());
	}

	@Override
	public void showSingleResult(TransferMode mode,
		String fileTitle, String directoryTitle) {
		String toastMessage = getStringById(R.string.restoreVersionSucceeded);
		String undoText = getStringById(R.string.undoActionButton);
		ActionToast toast = new ActionToast(host.getContext(), toastMessage, 1, undoText, null, false);
		host.showSnackbar(toast);
		// Closes the screen given to setup only after the snackbar is posted; if setup was never
		// called this throws.
		restoreHandler.close();
	}

	public void setup(String filePath, BrowseEntry entry,
			CloseableScreen closeableScreen, VersionActions menuHandler) {
			this.filePath = filePath;
			this.fileVersion = entry;
			this.restoreHandler = closeableScreen;
			this.menuHandler = menuHandler;
	}
}
