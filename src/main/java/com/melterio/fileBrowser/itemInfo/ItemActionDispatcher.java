/*
 * Carries out batch actions on checked items by handing them to collaborators given at
 * construction. Offline marking writes to OfflineItemsManager and starts one download per item,
 * and unmarking opens a dialog through ItemActionHandler. openItems and deleteItems go to
 * TransferListener as copy and move requests. transferItems goes to DeleteActions as a restore or
 * a delete confirmation, chosen by the first item.
 */
package com.melterio.fileBrowser.itemInfo;

import android.content.Context;

import offline.download.TransferServiceConnection;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;

import com.melterio.fileBrowser.copymove.TransferListener;
import com.melterio.fileBrowser.delete.DeleteActions;
import com.melterio.storage.OfflineItemsManager;

import java.util.ArrayList;

public class ItemActionDispatcher implements ItemOperations {

    private ServiceRegistry services;
    private Context context;
    private DeleteActions fileMover;
    private TransferListener itemHandler;
    private ItemActionHandler itemSaver;

    public ItemActionDispatcher(ServiceRegistry services, Context context, DeleteActions fileMover, TransferListener itemHandler, ItemActionHandler itemSaver) {
        this.services = services;
        this.context = context;
        this.fileMover = fileMover;
        this.itemHandler = itemHandler;
        this.itemSaver = itemSaver;
    }

    /**
     * The entry is added before the download starts so that the listener's progress and state
     * updates find it, and the download is addressed by the URL-decoded href. When not available,
     * the entry is only removed from storage.
     */
    private void updateStorage(SharedItem item, boolean available) {
        OfflineItemsManager offlineItems = services.get(OfflineItemsManager.class);
        if (available) {
            offlineItems.addItem(item.href, item);
            String toStart = StringUtils.urlDecode(item.href);
            // Each item gets its own connection and its own DownloadListener.
            TransferServiceConnection connection = new TransferServiceConnection(context);
            connection.start(toStart, new DownloadListener(this, offlineItems, item));
        } else {
            offlineItems.remove(item.href);
        }
    }

    @Override
    public void unmarkOffline(ArrayList<SharedItem> items) {
        SharedItem[] itemsArray = items.toArray(new SharedItem[items.size()]);
        itemSaver.showItemDialog(false, itemsArray);
    }

    @Override
    public void setOffline(ArrayList<SharedItem> items, boolean available) {
        // Items are handled one at a time in list order; an empty list does nothing.
        for(SharedItem item : items) {
            updateStorage(item, available);
        }
    }

    @Override
    public void openItems(ArrayList<SharedItem> items) {
        itemHandler.requestCopy(items);
    }

    @Override
    public void deleteItems(ArrayList<SharedItem> items) {
        itemHandler.requestMove(items);
    }

    /**
     * The list must not be empty, since the first item decides the branch. If that item is
     * deleted, every item goes to restore. Otherwise the first item's path is passed
     * separately and the rest form the array: 3 items give an array of 2 paths.
     */
    @Override
    public void transferItems(ArrayList<SharedItem> items) {
        if(items.get(0).isDeleted) {
            SharedItem[] paths = new SharedItem[items.size()];
            for(int i  = 0; i < items.size(); i++) {
                paths[i] = items.get(i);
            }
            fileMover.restore(paths);
        } else {
            // A single item yields an empty array, with its href passed on its own.
            String[] paths = new String[items.size()-1];
            for(int i  = 1; i < items.size(); i++) {
                paths[i-1] = items.get(i).href;
            }
            fileMover.confirmDelete(items.get(0).href, paths);
        }
    }


}
