/*
 * Callbacks the collaboration screen implements to receive results from the code driving it. These
 * include loaded collaborators, share and flag updates, additions and removals, failures carrying
 * an ApiException error code, and lifecycle events. A CollaborationListener receives this view
 * through setView wrapped in a WeakReference.
 */
package com.melterio.collaboration;

import app.session.ApiException;
import app.session.SharedItem;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.SharePermissions;
import app.usecase.api.model.ShareItem;

import java.util.List;

public interface CollaborationView {

	void onNotify(String when);

	void onCollaboratorsLoaded(List<ShareItem> items, boolean isEmpty);

	void onShare(SharePermissions body);

	void onFoldersChanged(SharedItem... items);

	void onResult(int requestCode, String message);

	void onUpdate(ShareDetail pendingCollaborator, ShareItem item, boolean pending);

	void onSelect(ShareItem tag);

	void onFailure(ApiException.ErrorCode errorCode, String msg);

	void onAdd(ShareDetail detail);

	void onStart();

	void onStop();

	void onReady();

	void removeAll();

	void onPause();

	void onResume();

	void onRefreshList();

	void onFlagChanged(int flag, boolean active);

	void onConfirm();

	void onHide();

	void onRemove(ShareItem item);

	void onShow();

	void onClear();

	void onOpen();

	void onEnable();

	void onDisable();

	void onClose();

	void onSearch();

	void onDismissAll();

	void onReset();
}
