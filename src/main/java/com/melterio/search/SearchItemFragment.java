/*
 * Item details sheet for one search result, which it finds by position in the FolderState store
 * taken from the service registry. onCreateView wires rename, delete and transfer handlers and the
 * item data into the base sheet before calling the base onCreateView. Deleted items lose the
 * offline option and get an undelete action. addExtraMenuItems adds an open-parent-folder action
 * while the store is not offline. Each menu added raises the inherited menuCount.
 */
package com.melterio.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.platform.PlainActivity;
import app.request.RequestHandler;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.copymove.ProgressHost;
import com.melterio.fileBrowser.copymove.TransferPresenter;
import com.melterio.fileBrowser.copymove.TransferViewImpl;
import com.melterio.fileBrowser.delete.DeleteDialogHost;
import com.melterio.fileBrowser.delete.DeleteDialogs;
import com.melterio.fileBrowser.delete.DeletePresenter;
import com.melterio.fileBrowser.delete.DeleteViewImpl;
import com.melterio.fileBrowser.itemInfo.BottomMenu;
import com.melterio.fileBrowser.itemInfo.ItemActionHandler;
import com.melterio.fileBrowser.itemInfo.ItemInfoSheet;
import com.melterio.fileBrowser.rename.RenameController;
import com.melterio.fileBrowser.rename.RenameDialogManager;

import pt.ptempresas.android.dvirtual360.R;

public class SearchItemFragment extends ItemInfoSheet
{
  /**
   * Set in onCreateView. ParentFolderClickListener uses it to start the file browser and then
   * finish this activity.
   */
  PlainActivity hostActivity;
  /**
   * Comes from the service registry, so clearSearchStore acts on the same store that other users
   * of FolderState read.
   */
  FolderState searchStore;
  /**
   * Index into searchStore. It must still point at the same item when the parent-folder action
   * fires.
   */
  int itemPosition;

  private BottomMenu.ActionItem createParentFolderItem()
  {
    BottomMenu.ActionItem item = new BottomMenu.ActionItem(R.drawable.parent_folder, R.string.openParentFolder);
    item.setClickListener(new ParentFolderClickListener(this));
    return item;
  }

  final void clearSearchStore()
  {
    // Passes null to loadFrom. ParentFolderClickListener calls this only after it has read its
    // item.
    this.searchStore.loadFrom((FolderInfo) null);
  }

  private void addUndeleteMenu(View view)
  {
    BottomMenu.ActionItem item = new BottomMenu.ActionItem(R.drawable.undelete, R.string.undelete);
    item.setClickListener(new ResetClickListener(this));
    BottomMenu menu = new BottomMenu(getContext());
    menu.addItem(item);
    // The menu is always built, but it is added to the layout only when the item's settings allow
    // undelete.
    if (this.fileItem.settings.undelete)
    {
      LinearLayout layout = (LinearLayout)view.findViewById(R.id.mainMenuLayout);
      menu.render();
      layout.addView(menu);
      // Every menu inserted into the sheet raises menuCount by one, as in addExtraMenuItems.
      this.menuCount = (1 + this.menuCount);
      View separator = new View(getContext());
      // A thin separator view follows the undelete menu in the main menu layout.
      separator.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
      separator.setBackgroundColor(getResources().getColor(R.color.separator));
      layout.addView(separator);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The host must be a PlainActivity, since the service locator and the click listener's
    // activity calls come from it.
    this.hostActivity = ((PlainActivity)getActivity());
    ServiceRegistry services = this.hostActivity.getServiceLocator();
    this.searchStore = services.get(FolderState.class);
    // Bundle.getInt returns 0 when the argument is missing, so a sheet opened without itemPosition
    // shows the first item.
    this.itemPosition = getArguments().getInt("itemPosition");
    SharedItem item = this.searchStore.getItem(this.itemPosition);
    ItemActionHandler actionHandler = new ItemActionHandler(this.hostActivity, services, false);
    RenameDialogManager renameDialogManager = new RenameDialogManager(this.hostActivity, services, null);
    RenameController renameController = new RenameController(services, renameDialogManager, new RequestHandler());
    // The rename manager is built without a host and gets its controller afterwards, so the two
    // reference each other.
    renameDialogManager.setDialogHost(renameController);
    DeleteDialogHost deleteDialogs = new DeleteDialogs(this.hostActivity);
    // A successful delete reaches SearchSuccessListener for this sheet.
    deleteDialogs.setSuccessListener(new SearchSuccessListener(this));
    DeletePresenter deletePresenter = new DeletePresenter(services, new DeleteViewImpl(deleteDialogs), new RequestHandler());
    // The delete dialogs and their presenter are also linked both ways: the presenter gets the
    // dialogs through DeleteViewImpl, and the dialogs get the presenter as their actions.
    deleteDialogs.setActions(deletePresenter);
    ProgressHost progressHost = new ProgressHost(this.hostActivity);
    TransferPresenter transferPresenter = new TransferPresenter(services, new TransferViewImpl(progressHost, this.searchStore), new RequestHandler());
    // Handlers and item data are set before the base onCreateView call at the end of this method.
    setHandlers(actionHandler, renameController, deletePresenter, transferPresenter, null, null);
    setItemData(this.searchStore, item, this.itemPosition, new FileBrowserAdapter2(this.hostActivity, services));
    // Deleted items hide the offline option and get an undelete action
    if (item.isDeleted)
    {
      View layoutView = getLayoutView();
      ((LinearLayout)layoutView.findViewById(R.id.offline_available_layout)).setVisibility(8);
      // The undelete menu is added to the same layout from getLayoutView where the offline option
      // was hidden.
      addUndeleteMenu(layoutView);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected void addExtraMenuItems(View view)
  {
    BottomMenu.ActionItem item = createParentFolderItem();
    BottomMenu menu = new BottomMenu(getContext());
    // The parent-folder action is offered only when isNotShared holds, which here means the store
    // is not offline.
    if (isNotShared())
    {
      menu.addItem(item);
      this.menuCount = (1 + this.menuCount);
      menu.render();
      ((LinearLayout)view.findViewById(R.id.mainMenuLayout)).addView(menu);
    }
  }

  @Override
  protected boolean isNotShared()
  {
    // Overrides the base check with the store's offline flag.
    return !this.searchStore.isOffline();
  }
}
