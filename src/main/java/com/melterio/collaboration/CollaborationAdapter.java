/*
 * Builds and shows the rows of a share's collaboration screen in a RecyclerView. The
 * SharePermissions given to setShare and a local list of pending collaborators are flattened by
 * rebuildRows into a typed row list. getItemViewType, onCreateViewHolder and onBindViewHolder read
 * that list by position. addCollaborator, removeCollaborator and clearAll edit the two source
 * lists and then rebuild the rows and notify the view. A duplicate add is reported to the
 * CollaborationListener and not stored.
 */
package com.melterio.collaboration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.RemoteService;
import app.transport.UserSettings;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.SharePermissions;
import app.usecase.api.model.ShareItem;

import com.melterio.collaboration.sharing.CollaborateHeaderHolder;
import com.melterio.collaboration.sharing.CollaboratorHolder;
import com.melterio.collaboration.sharing.LeaveShareHolder;
import com.melterio.collaboration.sharing.OwnerHolder;
import com.melterio.collaboration.sharing.RemoveAllHolder;
import com.melterio.collaboration.sharing.SharingOptionHolder;
import com.melterio.collaboration.sharing.SubFolderNoticeHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pt.ptempresas.android.dvirtual360.R;

public class CollaborationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	//region row view types
	private static final int COLLABORATION_HEADER = 0;
	/**
	 * Each constant is a row's view type. For option rows it is also the id passed to
	 * SharingOptionHolder as viewType and matched in applyPermission.
	 */
	private static final int OWNER_VIEW = 1;
	private static final int COLLABORATOR_VIEW = 2;
	private static final int SHARE_EXPIRATION_DATE = 3;
	private static final int PENDING_COLLABORATOR_VIEW = 4;
	private static final int REMOVE_ALL = 5;
	private static final int SHARE_ALLOW_COMMENTS = 6;
	private static final int SHARE_RESTRICT_POWERUSER = 7;
	private static final int SHARE_ALLOW_DOWNLOAD = 8;
	private static final int SUB_FOLDER_SHARE = 9;
	private static final int FOLDER_VIEW = 10;
	private static final int FOLDER_VIEW_NOTICE = 11;
	private static final int COLLABORATION_SEARCH = 12;
	private static final int COLLABORTION_LEAVE_SHARE = 13;
	//endregion

	//region members
	private ServiceRegistry serviceLocator;
	/**
	 * Package-private and handed to every holder that reports clicks, so row actions reach the
	 * same listener as duplicate notices.
	 */
	CollaborationListener listener;
	private Context context;
	private SharePermissions share;
	/**
	 * Replaced wholesale on every rebuild. Each entry pairs a row type with the data that row
	 * binds.
	 */
	private List<ListRow> rows = new ArrayList<>();
	/**
	 * Collaborators added locally that are not in share.getItems(). It starts empty, and
	 * getCollaborators returns this same list.
	 */
	private List<ShareDetail> pendingCollaborators;
	/**
	 * Its isPublic flag picks the leave button's wording and decides whether the sub-folder notice
	 * row appears.
	 */
	private SharedItem target;
	//endregion

	//region ctor
	CollaborationAdapter(ServiceRegistry serviceLocator, CollaborationListener listener, Context context, SharedItem target) {
		this.serviceLocator = serviceLocator;
		this.rows = new ArrayList<>();
		this.context = context;
		this.pendingCollaborators = new ArrayList<>();
		this.listener = listener;
		this.target = target;
	}
	//endregion

	//region private methods
	private void updateLeaveButton(Button button) {
		// isPublic true gives the folder wording, false the file wording. Either way the text is
		// upper-cased.
		String text = target.isPublic ? context.getString(R.string.leaveSharedFolderAction) : context.getString(R.string.leaveSharedFileAction);
		button.setText(text.toUpperCase());
	}
	private void bindSearchListener(CollaborateHeaderHolder headerHolder) {
		// The search row's click listener is given this adapter.
		headerHolder.setSearchListener(new DismissOnClickListener(this));
	}
	/**
	 * Two items count as the same user when their getCount() values (user ids) are equal. Items
	 * without one (groups, outside addresses) are the same only when they are of the same kind and
	 * have the same address, or the same name when neither has an address.
	 */
	private boolean isSameUser(ShareItem o, ShareItem o2) {
		if (o.getCount() == 0 && o2.getCount() == 0) {
			// If either item has an address, both are compared by address. A null address then
			// never equals a set one.
			boolean byAddress = o.getNote() != null || o2.getNote() != null;
			return o.getKind() == o2.getKind() && (byAddress ? Objects.equals(o.getNote(), o2.getNote()) : Objects.equals(o.getName(), o2.getName()));
		}
		return o.getCount() == o2.getCount();
	}
	/**
	 * Compares dot-separated parts as numbers, one part at a time, and needs a strictly greater
	 * result. For "6.0" the server version is compared to "6.0.0": "6.0.0" gives false, "6.1.0"
	 * gives true.
	 */
	private boolean isVersionAtLeast(String version) {
		// The server version is read from UserSettings on every call, so the result follows the
		// current session.
		String serverVersion = serviceLocator.get(UserSettings.class).getServerVersion();
	    version += ".0";
		return StringUtils.compareVersions(serverVersion, version) > 0;
	}
	private boolean isCurrentUserOwner() {
		if(share == null){
			return false;
		}

		ShareItem owner = share.getItem();
		// Ownership means the logged-in username equals the name of the share's owner item. Before
		// setShare this is always false.
		return this.serviceLocator.get(UserSettings.class).getUsername().equals(owner.getName());
	}
	private boolean isAdmin() {
		// The stored role string must match an AccessLevel constant name. Only the two admin
		// levels count as admin.
		RemoteService.AccessLevel accessLevel = RemoteService.AccessLevel.valueOf(this.serviceLocator.get(UserSettings.class).getUserRole());
		return accessLevel.equals(RemoteService.AccessLevel.ReadOnlyAdmin) || accessLevel.equals(RemoteService.AccessLevel.ReadWriteAdmin);
	}
	/**
	 * Needs share to be set first, because the option flags are read from it. Rows run in this
	 * order: search, the pending section, the shared-with header, the owner, collaborators, the
	 * options section, remove-all, then leave. Example: a non-owner, no pending, two
	 * collaborators, previewable only, non-public target, server 6.1.0. That gives search, header,
	 * owner, two collaborator rows, options header, allow-comments and leave: 8 rows.
	 */
	void rebuildRows() {

		boolean includePending = pendingCollaborators != null && pendingCollaborators.size() > 0;
		boolean includeCollaborators = share != null && share.getItems() != null && share.getItems().size() > 0;
		// An editable share opens the options section only for non-admins. The folder-view row and
		// its notice below use the same test.
		boolean includeSharingOptions = (share.isPreviewable() || share.isRestricted() || share.isExpirable() || (share.isEditable() && !this.isAdmin()));
		// Remove-all appears only to the owner, and only when at least one current or pending
		// collaborator exists.
		boolean includeFooterButtons = isCurrentUserOwner() && (includeCollaborators || includePending);
		Object header = new Object();
		this.rows = new ArrayList<>();

		rows.add(new ListRow(COLLABORATION_SEARCH, this.context.getString(R.string.newly_added)));

		if (includePending) {
			rows.add(new ListRow(COLLABORATION_HEADER, this.context.getString(R.string.newly_added)));
			for (ShareDetail detail : pendingCollaborators) {
				rows.add(new ListRow(PENDING_COLLABORATOR_VIEW, detail));
			}
		}

		rows.add(new ListRow(COLLABORATION_HEADER, this.context.getString(R.string.shared_with)));
		// The owner row is added even when there are no collaborators.
		rows.add(new ListRow(OWNER_VIEW, this.share.getItem()));
		if (includeCollaborators){
			for (ShareDetail detail : this.share.getItems()) {
				rows.add(new ListRow(COLLABORATOR_VIEW, detail));
			}
		}

		if (includeSharingOptions) {
			rows.add(new ListRow(COLLABORATION_HEADER, this.context.getString(R.string.sharing_options)));
			if (share.isPreviewable()) {
				rows.add(new ListRow(SHARE_ALLOW_COMMENTS, header));
			}
			if (share.isRestricted()) {
				rows.add(new ListRow(SHARE_RESTRICT_POWERUSER, header));
			}
			if (share.isDeletable()) {
				rows.add(new ListRow(SHARE_ALLOW_DOWNLOAD, header));
			}

			// The sub-folder notice is shown only for a public target whose share is not
			// deletable, which is also when the download row is absent.
			if(target.isPublic && !share.isDeletable()){
				rows.add(new ListRow(SUB_FOLDER_SHARE, header));
			}

			if (share.isExpirable() || (share.isEditable() && !this.isAdmin())) {
				rows.add(new ListRow(FOLDER_VIEW, header));
			}

			if (share.isEditable() && !this.isAdmin()) {
				rows.add(new ListRow(FOLDER_VIEW_NOTICE, header));
			}
		}
		if (includeFooterButtons) {
			rows.add(new ListRow(REMOVE_ALL, header));
		}

		// Non-owners get the leave row only when the server version is strictly above 6.0.0.
		if (!this.isCurrentUserOwner() && isVersionAtLeast("6.0")) {
			rows.add(new ListRow(COLLABORTION_LEAVE_SHARE, header));
		}
		// A full refresh is used because the whole row list was replaced.
		notifyDataSetChanged();
	}
	//endregion

	//region public methods
	@Override
	public int getItemCount() {
		return rows.size();
	}
	/**
	 * Maps an option row's type to the matching setter on share and changes only the local object.
	 * Example: FOLDER_VIEW with true calls setEditable(true). Values outside the four cases are
	 * ignored.
	 */
	void applyPermission(int permission, boolean active) {
		switch (permission) {
			case SHARE_ALLOW_DOWNLOAD:
				share.setDownloadable(active);
				break;
			case SHARE_ALLOW_COMMENTS:
				share.setShareable(active);
				break;
			case SHARE_RESTRICT_POWERUSER:
				share.setCommentable(active);
				break;
			case FOLDER_VIEW:
				share.setEditable(active);
				break;
		}
	}
	/**
	 * Pending collaborators are searched first, then the share's items. The first match by
	 * isSameUser is removed from the list it was found in. With no match nothing changes and no
	 * rebuild happens.
	 */
	void removeCollaborator(ShareItem item) {
		List<ShareDetail> detailsToRemove = this.pendingCollaborators;
		ShareDetail detail = null;

		for (ShareDetail d : this.pendingCollaborators) {
			if(isSameUser(item, d.getOwner())){
				detail = d;
				break;
			}
		}

		if(detail == null) {
			for (ShareDetail d : this.share.getItems()) {
				if(isSameUser(item, d.getOwner())){
					// The target list moves to the share's items only once a match is found there.
					detailsToRemove = this.share.getItems();
					detail = d;
					break;
				}
			}
		}

		if(detail == null){
			return;
		}

		detailsToRemove.remove(detail);
		rebuildRows();
	}
	/**
	 * Replacing the share rebuilds every row from it plus the current pending list.
	 */
	void setShare(SharePermissions share) {
		this.share = share;
		rebuildRows();
	}
	/**
	 * A collaborator is rejected if it matches any pending or current one by isSameUser. In that
	 * case onDuplicateFound fires and the rows are left untouched.
	 */
	void addCollaborator(ShareDetail detail) {

		for (ShareDetail s : this.pendingCollaborators) {
			if (isSameUser(detail.getOwner(), s.getOwner())) {
				this.listener.onDuplicateFound();
				return;
			}
		}

		// Without a share, only the pending list is checked for duplicates.
		if(this.share != null) {
			for (ShareDetail s : this.share.getItems()) {
				if (isSameUser(detail.getOwner(), s.getOwner())) {
					this.listener.onDuplicateFound();
					return;
				}
			}
		}

		pendingCollaborators.add(detail);
		rebuildRows();
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).type;
	}

	/**
	 * Option rows take their initial on/off state from share at creation and are not rebound
	 * later. Pending and current collaborator rows use the same layout and differ only by the
	 * boolean flag. An unlisted type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		switch (viewType) {
			case OWNER_VIEW:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaborator_row, parent, false);
				return new OwnerHolder(parent.getContext(), view);
			case PENDING_COLLABORATOR_VIEW:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaborator_row, parent, false);
				return new CollaboratorHolder(parent.getContext(), view, this.listener, share.getItem(), this.serviceLocator, true, this.isAdmin());
			case REMOVE_ALL:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_remove_all, parent, false);
				return new RemoveAllHolder(view, this.listener);
			case COLLABORATION_SEARCH:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_list_search_row, parent, false);
				CollaborateHeaderHolder headerHolder = new CollaborateHeaderHolder(parent.getContext(), view);
				bindSearchListener(headerHolder);
				return headerHolder;
			case COLLABORATOR_VIEW:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaborator_row, parent, false);
				return new CollaboratorHolder(parent.getContext(), view, this.listener, share.getItem(), this.serviceLocator, false, this.isAdmin());
			case COLLABORATION_HEADER:
			case SHARE_EXPIRATION_DATE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_list_heder_row, parent, false);
				return new CollaborateHeaderHolder(parent.getContext(), view);
			case COLLABORTION_LEAVE_SHARE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_leave_share, parent, false);
				updateLeaveButton((Button) view.findViewById(R.id.leave_share_collaborator));
				return new LeaveShareHolder(view, this.listener, target);
			case SHARE_ALLOW_DOWNLOAD:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_sharing_option_row, parent, false);
				return new SharingOptionHolder(parent.getContext(), view, listener, this.share.isDownloadable(), this.target, viewType,this.isAdmin());
			case SHARE_ALLOW_COMMENTS:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_sharing_option_row, parent, false);
				return new SharingOptionHolder(parent.getContext(), view, listener, this.share.isShareable(), this.target, viewType,this.isAdmin());
			case SHARE_RESTRICT_POWERUSER:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_sharing_option_row, parent, false);
				return new SharingOptionHolder(parent.getContext(), view, listener, this.share.isCommentable(), this.target, viewType,this.isAdmin());
			case FOLDER_VIEW:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_sharing_option_header_row, parent, false);
				return new SharingOptionHolder(parent.getContext(), view, listener, this.share.isEditable(), this.target, viewType,this.isAdmin());
			case SUB_FOLDER_SHARE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_sharing_option_extra_details, parent, false);
				return new SubFolderNoticeHolder(parent.getContext(), view, viewType);
			case FOLDER_VIEW_NOTICE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collaboration_sharing_option_extra_details, parent, false);
				return new SubFolderNoticeHolder(parent.getContext(), view, viewType);
		}

		return null;
	}

	/**
	 * Only header, owner and collaborator rows carry per-position data. The other row types are
	 * fully set up in onCreateViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		switch (type) {
			case COLLABORATION_HEADER:
			case SHARE_EXPIRATION_DATE:
				((CollaborateHeaderHolder) holder).setHeaderText((String) this.rows.get(position).data);
				break;
			case OWNER_VIEW:
				((OwnerHolder) holder).bind((ShareItem) this.rows.get(position).data);
				break;
			case COLLABORATOR_VIEW:
				ShareDetail detail = ((ShareDetail) this.rows.get(position).data);
				((CollaboratorHolder) holder).bind(detail);
				break;
			case PENDING_COLLABORATOR_VIEW:
				detail = (ShareDetail) this.rows.get(position).data;
				((CollaboratorHolder) holder).bind(detail);
				break;
		}
	}
	//endregion

	//region private classes
	private static class ListRow {
		/**
		 * Holds a String for header rows, a ShareItem for the owner, a ShareDetail for
		 * collaborator rows, and a shared placeholder Object for the rest.
		 */
		Object data;
		int type;

		ListRow(int type, Object data) {
			this.data = data;
			this.type = type;
		}
	}
	//endregion

	SharePermissions getShare() {
		return this.share;
	}

	/**
	 * Returns the live pending list itself, so changes to it affect the next rebuild.
	 */
	List<ShareDetail> getCollaborators() {
		return this.pendingCollaborators;
	}

	/**
	 * Empties both lists in place, including the share's own item list, then rebuilds. The search,
	 * header and owner rows remain.
	 */
	void clearAll() {
		this.pendingCollaborators.clear();
		if(this.share != null){
			this.share.getItems().clear();
		}
		rebuildRows();
	}
}
