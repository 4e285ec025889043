/*
 * Implements the presenter-facing view by turning each callback into one UI action: showing or
 * hiding the progress bar, changing the collaborator model through collaboratorsManager, refilling
 * the RecyclerView adapter, showing a message through the activity, or opening a dialog fragment
 * on the activity's fragment manager. Every call that changes collaboratorsManager is followed by
 * rebuildRows, so the rows reflect the change. One ProgressDialog instance is shared across calls:
 * onEnable and onReset show it with different titles, and onShow dismisses it. The item path
 * captured at construction is read only when the remove-all dialog is built.
 */
package com.melterio.collaboration;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import app.session.ApiException;
import app.session.SharedItem;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;
import app.usecase.api.model.SharePermissions;

import com.melterio.views.ExitWithoutSaveDialog;
import com.melterio.views.LeaveSharedItemDialog;
import com.melterio.views.ProgressDialog;
import com.melterio.views.RemoveAllCollaboratorsDialog;
import com.melterio.views.RemoveCollaboratorDialog;

import java.util.ArrayList;
import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Routes presenter callbacks to the activity, the collaborator model, the list adapter and
 * dialogs. What each callback shows is set by its body, not its name: for example, onResume shows
 * the policy message and onClose closes the screen.
 */
public class CollaborationViewImpl implements CollaborationView {

    /**
     * Passed unchanged into the remove-all dialog's arguments in onRefreshList.
     */
    private String itemPath;
    private CollaborationActivity activity;
    private CollaborationAdapter collaboratorsManager;
    private CollaboratorsAdapter collaboratorsAdapter;
    private ProgressBar progressBar;
    /**
     * Created once in the constructor and reused, so the dismiss in onShow acts on the same dialog
     * that onEnable or onReset showed.
     */
    private ProgressDialog progressDialog;

    public CollaborationViewImpl(
            CollaborationActivity activity,
            CollaborationAdapter collaboratorsManager,
            CollaboratorsAdapter collaboratorsAdapter,
            ProgressBar progressBar,
            String path) {

        this.activity = activity;
        this.collaboratorsManager = collaboratorsManager;
        this.collaboratorsAdapter = collaboratorsAdapter;
        this.progressBar = progressBar;
        progressDialog = new ProgressDialog();
        itemPath = path;
    }

    /**
     * Builds the leave dialog's arguments from the first item, so shareIds must hold at least one
     * element or this throws ArrayIndexOutOfBoundsException. The hrefs of all items, including the
     * first, go into a list only when there are two or more; with three items the list holds three
     * hrefs, and with one item that key is absent.
     */
    private LeaveSharedItemDialog createResourceDialog(final boolean isPersonal, SharedItem... shareIds) {
        LeaveSharedItemDialog dialog = new LeaveSharedItemDialog();

        Bundle bundle = new Bundle();
        bundle.putString("RESOURCE_PATH", shareIds[0].href);
        bundle.putString("RESOURCE_NAME", shareIds[0].token);
        bundle.putBoolean("RESOURCE_TYPE", isPersonal);
        if (shareIds.length > 1) {
            ArrayList<String> shares = new ArrayList<String>();
            for (SharedItem shareId : shareIds) {
                shares.add(shareId.href);
            }
            bundle.putStringArrayList("RESOURCE_MULTIPLE", shares);
        }

        bundle.putInt("layoutId", R.layout.alert_dialog_with_header);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onReady() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResult(int changedUsers, String userName) {
        final String msg;
        // An empty userName selects the count message: userName "" with changedUsers 3 formats the
        // count string with 3. Otherwise the name string is used. A null userName throws
        // NullPointerException here.
        if (userName.isEmpty()) {
            msg = String.format(activity.getString(R.string.invitationSentToXCollaborators), changedUsers);
        } else {
            msg = String.format(activity.getString(R.string.invitationSentToName), userName);
        }
        activity.showErrorMessage(msg);
    }

    @Override
    public void onFlagChanged(int flag, boolean enabled) {
        collaboratorsManager.applyPermission(flag, enabled);
        collaboratorsManager.rebuildRows();
    }

    @Override
    public void onSelect(ShareItem user) {
        RemoveCollaboratorDialog dialog = new RemoveCollaboratorDialog();
        dialog.setArguments(RemoveCollaboratorDialog.createArguments(activity, user));
        dialog.show(activity.getFragmentManager(), RemoveCollaboratorDialog.class.getName());
    }

    @Override
    public void onShare(SharePermissions sharePermissions) {
        collaboratorsManager.setShare(sharePermissions);
        collaboratorsManager.rebuildRows();
    }

    @Override
    public void onAdd(ShareDetail shareDetail) {
        collaboratorsManager.addCollaborator(shareDetail);
        collaboratorsManager.rebuildRows();
        activity.showSharedList();
    }

    @Override
    public void onUpdate(ShareDetail shareDetail, ShareItem modifiedUser, boolean userUpdateEnabled) {
        activity.showCollaborationFrame(shareDetail, modifiedUser, userUpdateEnabled);
    }

    @Override
    public void onFailure(ApiException.ErrorCode code, String message) {
        activity.showError(code, message);
    }

    @Override
    public void onNotify(String fullMessage) {
        activity.showEmailLayout();
    }

    @Override
    public void onCollaboratorsLoaded(List<ShareItem> collaborators, boolean entriesLimited) {
        // The flag and the list are both set before the single notifyDataSetChanged, because the
        // adapter's item count and row types read both values.
        collaboratorsAdapter.setShowTooMany(entriesLimited);
        collaboratorsAdapter.setCollaborators(collaborators);
        collaboratorsAdapter.notifyDataSetChanged();
        activity.showSharedList();
    }

    @Override
    public void onFoldersChanged(SharedItem... shares) {
        // shares must not be empty; the first share's isPublic becomes the dialog's boolean
        // argument, and all shares are passed on for the multi-item list.
        createResourceDialog(shares[0].isPublic, shares).show(activity.getFragmentManager(), LeaveSharedItemDialog.class.getName());
    }

    @Override
    public void onRemove(ShareItem shareItem) {
        collaboratorsManager.removeCollaborator(shareItem);
        collaboratorsManager.rebuildRows();
        // After the model drops the collaborator and rebuilds its rows, the back press leaves the
        // current screen.
        activity.onBackPressed();
    }

    @Override
    public void onStart() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        String unshareSuccess = String.format(activity.getString(R.string.itemUnshared));
        activity.showErrorMessage(unshareSuccess);
    }

    @Override
    public void onPause() {
        activity.showSearch(false);
    }

    @Override
    public void onResume() {
        String msg = String.format(activity.getString(R.string.ourPolicyDoensNotAllow));
        activity.showErrorMessage(msg);
    }

    @Override
    public void onHide() {
        activity.hideSearch();
    }

    @Override
    public void onShow() {
        progressDialog.dismiss();
    }

    @Override
    public void onClear() {
        // An empty list, together with the cleared flag, brings the adapter's count to 0, so no
        // footer row is left over.
        ArrayList<ShareItem> clearList = new ArrayList<>();
        collaboratorsAdapter.setShowTooMany(false);
        collaboratorsAdapter.setCollaborators(clearList);
        collaboratorsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshList() {
        RemoveAllCollaboratorsDialog dialog = new RemoveAllCollaboratorsDialog();
        // The remove-all dialog receives the path given to the constructor.
        dialog.setArguments(RemoveAllCollaboratorsDialog.createArguments(activity, itemPath));
        dialog.show(activity.getFragmentManager(), RemoveAllCollaboratorsDialog.class.getName());
    }

    @Override
    public void onOpen() {
        String collaboratorExists = String.format(activity.getString(R.string.collaboratorExists));
        activity.showErrorMessage(collaboratorExists);
    }

    @Override
    public void onClose() {
        activity.closeScreen();
    }

    @Override
    public void onEnable() {
        // Only the title differs from onReset (sending here, saving there); both show the shared
        // dialog, which onShow dismisses.
        Bundle bundle = new Bundle();
        bundle.putString("PROGRESS_DIALOG_TITLE", activity.getString(R.string.sending_progress));
        progressDialog.setArguments(bundle);
        progressDialog.show(activity.getFragmentManager(), ProgressDialog.class.getName());
    }

    @Override
    public void onDisable() {
        activity.showErrorMessage(activity.getString(R.string.invitationNotSentToGroup));
    }

    @Override
    public void removeAll() {
        // Empties the model and then rebuilds its rows, the same pair of steps used by every other
        // model change.
        collaboratorsManager.clearAll();
        collaboratorsManager.rebuildRows();
    }

    @Override
    public void onSearch() {
        activity.enableSendButton();
    }

    @Override
    public void onReset() {
        Bundle bundle = new Bundle();
        bundle.putString("PROGRESS_DIALOG_TITLE", activity.getString(R.string.saving_progress));
        progressDialog.setArguments(bundle);
        progressDialog.show(activity.getFragmentManager(), ProgressDialog.class.getName());
    }

    @Override
    public void onConfirm() {
        ExitWithoutSaveDialog dialog = new ExitWithoutSaveDialog();
        dialog.setArguments(ExitWithoutSaveDialog.createArguments(activity));
        dialog.show(activity.getFragmentManager(), ExitWithoutSaveDialog.class.getName());
    }

    @Override
    public void onDismissAll() {
        activity.showNoMatch();
    }
}
