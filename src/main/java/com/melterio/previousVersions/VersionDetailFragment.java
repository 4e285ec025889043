/*
 * Dialog showing one previous version of a file, with rows for restore, copy, open-in and, for
 * public items, view files. Callers must call setVersion, setRemoteFile and setActions before the
 * dialog is shown: onCreateView reads version and remoteFile directly, and each row listener reads
 * fileName, version and actions from this fragment only when clicked.
 */
package com.melterio.previousVersions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.views.LayoutDialog;

import app.browse.BrowseQuery.BrowseEntry;
import app.platform.RelativeTimeFormatter;
import app.session.SharedItem;
import app.session.StringUtils;

import java.util.Date;

import pt.ptempresas.android.dvirtual360.R;

public class VersionDetailFragment extends LayoutDialog {

	String fileName;
	BrowseEntry version;
	VersionsPresenter actions;
	private SharedItem remoteFile;

	private void bindRowClicks(View layout) {
		
		// on restore row clicked
		LinearLayout restoreView = (LinearLayout) layout.findViewById(R.id.versionsRestoreRow);
		restoreView.setOnClickListener(new RestoreClickListener2(this));
		
		// Restore is hidden for folders and for versions whose title resolves to a root-level item
		// or to something under backups.
		if (version.isDirectory || isRootPath(version.title) || isBackupPath(version.title)) {
			restoreView.setVisibility(View.GONE);
		}
		
		// on copy row clicked
		LinearLayout copyView = (LinearLayout) layout.findViewById(R.id.versionsCopyRow);
		copyView.setOnClickListener(new CopyClickListener(this));

		// on open in row clicked
		LinearLayout openInView = (LinearLayout) layout.findViewById(R.id.versionsOpenInRow);
		openInView.setOnClickListener(new OpenInClickListener(this));
		
		// For public items the copy and open-in rows are swapped for a view-files row.
		if (remoteFile.isPublic) {
			openInView.setVisibility(View.GONE);
			copyView.setVisibility(View.GONE);
			LinearLayout viewFilesView= (LinearLayout) layout.findViewById(R.id.versionsViewFilesRow);
			viewFilesView.setOnClickListener(new ViewFilesClickListener(this));
			viewFilesView.setVisibility(View.VISIBLE);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance){
		
		View layout = getLayoutView();
		bindRowClicks(layout);
		
		TextView fileNameTv = (TextView) layout.findViewById(R.id.versionFileName);
		TextView editorTv = (TextView) layout.findViewById(R.id.versionEditor);
		TextView timestampTv = (TextView) layout.findViewById(R.id.versionTimeStamp);
		ImageView iconView = (ImageView) layout.findViewById(R.id.versionFileIcon);
		
		fileNameTv.setText(fileName);

		if (version.path != null && version.path.length() > 0) {
			// prevent blanks
			editorTv.setText(version.path);
		} else {
			editorTv.setVisibility(View.GONE);
		}

		// The entry's size field is read as epoch milliseconds for the timestamp, the same way the
		// list adapter labels each row.
		timestampTv.setText(RelativeTimeFormatter.formatAbsoluteDate(new Date(version.size)));
		iconView.setImageResource(FileBrowserAdapter2.iconResourceFor(getContext(), remoteFile));
		
		// The views above are filled in on the layout from getLayoutView before the base class's
		// onCreateView result is returned.
		return super.onCreateView(inflater, parent, savedInstance);
	}

	public void setRemoteFile(SharedItem remoteFile) {
		this.remoteFile = remoteFile;
	}

	public void setVersion(BrowseEntry version, String fileName) {
		this.version = version;
		this.fileName = fileName;
	}
	
	public void setActions(VersionsPresenter actions) {
		this.actions = actions;
	}
	
	public boolean isBackupPath(String href) {
		// Drops the webdav prefix, passes the rest through stripPreviousVersions, then tests
		// whether the parent path starts with backups.
		String path = StringUtils.stripPreviousVersions(href.replace("/ServicesPortal/webdav/", ""));
		String parentPath = StringUtils.getParentPath(path);
		return parentPath.startsWith("backups"); //NON-NLS
	}
	
	public boolean isRootPath(String href) {
		String path = StringUtils.stripPreviousVersions(href.replace("/ServicesPortal/webdav/", ""));
		String parentPath = StringUtils.getParentPath(path);
		// An empty parent path is treated as root, which also hides the restore row.
		return parentPath.equals("");
	}
}
