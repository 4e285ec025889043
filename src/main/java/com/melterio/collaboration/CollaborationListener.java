/*
 * Callbacks that the collaboration screen and its rows send to the code driving them.
 * CollaborationAdapter calls onDuplicateFound when an added collaborator matches an existing one,
 * and passes the listener to its row holders for their clicks. setView hands over the view wrapped
 * in a WeakReference, so holding it does not keep the view alive.
 */
package com.melterio.collaboration;

import app.session.SharedItem;
import app.usecase.api.model.PrincipalType;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.SharePermissions;
import app.usecase.api.model.ShareItem;

import java.lang.ref.WeakReference;
import java.util.List;

public interface CollaborationListener {

	void setView(WeakReference<CollaborationView> view);
	void onRefresh();

	void onInviteSent(String email, PrincipalType pt, String message);
	void onCollaboratorAdded(ShareDetail detail);
	void onPermissionChanged(int permission, boolean active);
	void onCollaboratorUpdated(ShareDetail detail, ShareItem owner, boolean added);
	void onCollaboratorClicked(ShareItem owner);
	void onLoadingDone();
	void onCollaboratorSelected(ShareItem item);
	void onEmailEntered(String text);

	void onFolderChanged(SharedItem item);
	void onCancel();

	void onMessage(String when);
	void onShareLoaded(SharePermissions share, List<ShareDetail> newCollaborators, boolean candrop);

	void onCollaboratorLongPressed(ShareItem item);

	void onDismiss();

	void onSave();

	void onError();

	void onDuplicateFound();
}
