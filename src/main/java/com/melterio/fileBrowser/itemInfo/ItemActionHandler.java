/*
 * Carries out the item actions by starting screens and offline or download work for a shared item.
 * It launches intents through the activity and gets folder state, offline storage, connectivity
 * and the requester from the service registry. Enabling offline use adds the item to the offline
 * store and starts a transfer whose callbacks update the item's state. Leaving opens a dialog
 * whose listener sends a sync request, then goes back or reloads the folder. canShare limits the
 * unshare option and the collaboration flag.
 */
package com.melterio.fileBrowser.itemInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import offline.download.DownloadController;
import offline.download.DownloadTracker;
import offline.download.TransferServiceConnection;
import app.platform.ConnectivityMonitor;
import app.platform.PlainActivity;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Lifecycle;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.previousVersions.PreviousVersionsActivity;
import com.melterio.publicLink.EditPublicLinksActivity;
import com.melterio.publicLink.NewLinkActivity;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;
import com.melterio.views.LeaveSharedItemDialog;
import com.melterio.views.LeaveSharedItemDialog.LeaveListener;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class ItemActionHandler implements ItemActions {
    final PlainActivity activity;
    /**
     * Gates two things: the unshare option passed to the link editor and the flag passed to the
     * collaboration screen.
     */
    private final boolean canShare;
    final ServiceRegistry serviceLocator;

    public ItemActionHandler(PlainActivity plainActivity, ServiceRegistry serviceRegistry, boolean z) {
        this.activity = plainActivity;
        this.serviceLocator = serviceRegistry;
        this.canShare = z;
    }

    private LeaveListener createDialogListener(boolean z) {
        return new PathSelectionHandler(this, z);
    }

    /**
     * z sets what a successful leave does: true goes back, false reloads the folder. z2 is stored
     * as RESOURCE_TYPE. The path and name come from the first item only. The full href list is
     * added only when more than one item is given, and an empty array throws on the first index.
     */
    private LeaveSharedItemDialog buildDialog(boolean z, boolean z2, SharedItem... sharedItemArr) {
        LeaveSharedItemDialog leaveSharedItemDialog = new LeaveSharedItemDialog();
        leaveSharedItemDialog.setListener(createDialogListener(z));
        Bundle bundle = new Bundle();
        bundle.putString("RESOURCE_PATH", sharedItemArr[0].href);
        bundle.putString("RESOURCE_NAME", sharedItemArr[0].token);
        bundle.putBoolean("RESOURCE_TYPE", z2);
        if (sharedItemArr.length > 1) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (SharedItem sharedItem : sharedItemArr) {
                arrayList.add(sharedItem.href);
            }
            bundle.putStringArrayList("RESOURCE_MULTIPLE", arrayList);
        }
        bundle.putInt("layoutId", R.layout.alert_dialog_with_header);
        leaveSharedItemDialog.setArguments(bundle);
        return leaveSharedItemDialog;
    }

    private boolean canDownload() {
        // Casts the Lifecycle service to ConnectivityMonitor. setAvailableOffline uses the result
        // to decide whether a transfer starts right away.
        return ((ConnectivityMonitor) serviceLocator.get(Lifecycle.class)).isConnected();
    }

    private void showDialog(boolean z, SharedItem... sharedItemArr) {
        // The first item's isPublic becomes RESOURCE_TYPE for the whole batch.
        LeaveSharedItemDialog buildDialog = buildDialog(z, sharedItemArr[0].isPublic, sharedItemArr);
        buildDialog.show(this.activity.getFragmentManager(), LeaveSharedItemDialog.class.getName());
    }

    @Override
    public void openDetails(int index) {
        Intent createIntent = FileDetailsActivity.createIntent(this.activity, index);
        // The serialized item travels in the intent, so FileDetailsActivity uses it instead of
        // looking the index up again.
        createIntent.putExtra("extra_offline_item", serviceLocator.get(FolderState.class).getItem(index));
        activity.startActivity(createIntent);
    }

    @Override
    public void managePublicLink(SharedItem item) {
        Intent intent;
        // Items with links open the link editor; all others open link creation. Unshare is offered
        // only when sharing is allowed and the item does not block it.
        if (item.hasLinks) {
            intent = new Intent(activity, EditPublicLinksActivity.class);
            intent.putExtra("item_href", item.href);
            intent.putExtra("RESOURCE_NAME", item.token);
            intent.putExtra("RESOURCE_HREF", item.href);
            intent.putExtra("RESOURCE_IS_FOLDER", item.isPublic);
            intent.putExtra("RESOURCE_PREVIEW_PERMITTED", item.settings.previewStatus.preview);
            intent.putExtra("RESOURCE_PERMISSION", item.access);
            intent.putExtra("UNSHARE_LISTENER", !item.unshareBlocked && canShare);
        } else {
            intent = NewLinkActivity.createResourceIntent(activity, item.token, item.href, item.isPublic, item.settings.previewStatus.preview, item.access);
        }
        activity.startActivity(intent);
    }

    @Override
    public void makeAvailableOffline(SharedItem item, Context context) {
        OfflineItemsManager offlineItemsManager = serviceLocator.get(OfflineItemsManager.class);
        // A retry defaults to UPDATING. Only an entry whose earlier download failed is retried as
        // DOWNLOADING, and then a later error maps to FAILED_DOWNLOAD rather than FAILED_UPDATE.
        OfflineItemState offlineItemState = OfflineItemState.UPDATING;
        if (offlineItemsManager.getItem(item.href).state == OfflineItemState.FAILED_DOWNLOAD) {
            offlineItemState = OfflineItemState.DOWNLOADING;
            offlineItemsManager.updateState(item.href, offlineItemState, -1);
        } else {
            offlineItemsManager.updateState(item.href, offlineItemState, -1);
        }
        // The transfer gets the decoded href, while the listener keys storage by the raw href.
        new TransferServiceConnection(context).start(StringUtils.urlDecode(item.href), new DownloadStatusListener(this, offlineItemsManager, item, offlineItemState));
    }

    @Override
    public void setAvailableOffline(SharedItem item, boolean z, Context context) {
        OfflineItemsManager offlineItemsManager = serviceLocator.get(OfflineItemsManager.class);
        // Disabling discards the entry and its local copy. When offline, the item is still added but
        // marked FAILED_DOWNLOAD, so a later makeAvailableOffline retries it as DOWNLOADING.
        if (!z) {
            offlineItemsManager.remove(item.href);
        } else if (!canDownload()) {
            offlineItemsManager.addItem(item.href, item);
            offlineItemsManager.updateState(item.href, OfflineItemState.FAILED_DOWNLOAD, -1);
        } else {
            offlineItemsManager.addItem(item.href, item);
            // No state is set before this transfer starts. The first progress report marks the
            // entry DOWNLOADING.
            new TransferServiceConnection(context).start(StringUtils.urlDecode(item.href), new DownloadCompleteListener(this, offlineItemsManager, item));
        }
    }

    @Override
    public void openPath(String str) {
        // Each call builds a new controller, tracker and service connection bound to the activity.
        new DownloadController(serviceLocator).startDownload(str, new DownloadTracker(activity, serviceLocator), new TransferServiceConnection(activity));
    }

    @Override
    public void showItemDialog(boolean z, SharedItem... sharedItemArr) {
        showDialog(z, sharedItemArr);
    }

    @Override
    public void openCollaboration(SharedItem item) {
        // The flag is true only when sharing is allowed and the item has no links.
        activity.startActivity(CollaborationActivity.newIntent(activity, item, (this.canShare && !item.hasLinks)));
    }

    @Override
    public void openPreviousVersions(SharedItem item) {
        activity.startActivity(PreviousVersionsActivity.createItemIntent(activity, item));
    }
}
