/*
 * Shows a bottom sheet for one shared item with its header, an offline switch and the actions
 * allowed for it. setItemData and setHandlers must supply the item and the callbacks before the
 * view is built. onAttach supplies the service registry and context and acquires a
 * reference-tracker key that onResume releases. onCreateView adds the open-in, sharing,
 * previous-versions and file-action menus, gating each row on item flags, network state and the
 * host activity, and counts visible rows in menuCount so that resizeActionMenu can cap the height.
 * At dismissal the offline switch is compared with its starting state, and only a change is passed
 * to ItemActions.
 */
package com.melterio.fileBrowser.itemInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.platform.PlainActivity;
import app.refcount.GlobalReferenceTracker;
import app.refcount.ReferenceTracker;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.UserSettings;

import com.melterio.core.application.BaseApplication;
import com.melterio.core.application.MelterioApplication;
import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.copymove.TransferListener;
import com.melterio.fileBrowser.delete.DeleteActions;
import com.melterio.fileBrowser.rename.RenameDialogHost;
import com.melterio.offline.AvailableOfflineActivity;
import com.melterio.offline.OfflineController;
import com.melterio.previousVersions.VersionActions;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.views.DimensionUtils;
import com.melterio.views.LayoutDialog;

import pt.ptempresas.android.dvirtual360.R;

public class ItemInfoSheet extends LayoutDialog implements View.OnClickListener {

    protected FileBrowserAdapter2 iconResolver;
    protected ItemActions itemActions;
    public SharedItem fileItem;
    private int position;
    public DeleteActions fileMover;
    private boolean fromVersion;

    VersionActions previousVersions;

    /**
     * Starts at 1 and is raised or lowered as rows are shown or hidden; resizeActionMenu reads it,
     * so the count must be final before that call.
     */
    protected int menuCount = 1;
    private String itemKey;

    protected TransferListener itemHandler;
    /**
     * True only when storage already held the item's href as the view was built; isSwitchChanged
     * compares against this baseline.
     */
    private boolean wasOffline;
    private Switch offlineSwitch;
    private OfflineController offlineManager;
    RenameDialogHost fileHelper;
    private GlobalReferenceTracker screenTracker;
    protected ServiceRegistry services;
    private Context context;

    private float getBottomMenuPeekSize() {
        return getActivity().getResources().getDimension(R.dimen.bottom_menu_peek_size);
    }

    private boolean isSwitchChanged() {
        return offlineSwitch.isChecked() != wasOffline;
    }

    /**
     * Only ever turns the switch on, so an item not in storage keeps the layout's default switch
     * state and a false baseline.
     */
    private void updateOfflineSwitch() {
        PlainActivity activity = (PlainActivity) getActivity();
        OfflineItemsManager offlineItemsManager = activity.getServiceLocator().get(OfflineItemsManager.class);
        if (offlineItemsManager.contains(fileItem.href)) {
            offlineSwitch.setChecked(true);
            wasOffline = true;
        }
    }

    /**
     * Returns whether the row was added, which lets onCreateView decide whether to add a
     * separator.
     */
    private boolean addOpenInMenu(View view) {
        BottomMenu.ActionItem openInItem = createOpenInItem();

        BottomMenu openInMenu = new BottomMenu(context);
        if (isNotShared()) {
            openInMenu.addItem(openInItem);
            menuCount++;
            openInMenu.render();

            LinearLayout bottomSheetView = view.findViewById(R.id.mainMenuLayout);
            bottomSheetView.addView(openInMenu);
            return true;
        }
        return false;
    }

    // Caps the menu height so that it fits on the screen
    private void resizeActionMenu(View view) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so this removes about ydpi pixels as a margin: at 480 ydpi, a
        // 1920 px screen leaves 1440 px.
        screenHeight = screenHeight - (Math.round(((float) metrics.ydpi) / DisplayMetrics.DENSITY_DEFAULT * 160f));
        // Estimates 80 units plus 52 per row, scaled by ydpi/160. At 480 ydpi, 5 rows give 340 × 3
        // = 1020 px, which is under 1440, so the scroller wraps its content; 10 rows give 1800 px
        // and are capped at 1440.
        int menuHeight = Math.round(((80 + (52 * menuCount)) * (((float) metrics.ydpi) / DisplayMetrics.DENSITY_DEFAULT)));
        NestedScrollView actionMenuScroller = (NestedScrollView) view.findViewById(R.id.actionMenuScroller);
        if (menuHeight > screenHeight) {
            actionMenuScroller.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight));
        } else
            actionMenuScroller.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addPreviousVersionsItem(View view) {
        // The offline-files screen counts as having no network even when a connection exists.
        boolean noNetwork = getActivity() instanceof AvailableOfflineActivity || !((PlainActivity) getActivity()).isNetworkAvailable();
        BottomMenu.ActionItem previousVersions = new BottomMenu.ActionItem(R.drawable.previous_version, R.string.versions);
        previousVersions.setClickListener(new OfflineEnableClickListener(this));
        BottomMenu fileActionMenu = new BottomMenu(context);
        // The versions row needs a non-public item, versioning allowed in its settings, and a
        // network.
        if (!fileItem.isPublic && fileItem.settings.versioning && !noNetwork) {
            fileActionMenu.addItem(previousVersions);
            menuCount++;
            fileActionMenu.render();
            LinearLayout bottomSheetView = view.findViewById(R.id.mainMenuLayout);
            bottomSheetView.addView(fileActionMenu);
        }
    }

    /**
     * The wanted version gets ".0" appended and the comparison must be positive, so a server
     * version that compares equal does not pass.
     */
    private boolean isVersionAtLeast(String version) {
        String serverVersion = ((UserSettings) ((PlainActivity) getActivity())
                .getServiceLocator().get(UserSettings.class)).getServerVersion();
        String toCompare = version + ".0";
        return StringUtils.compareVersions(serverVersion, toCompare) > 0;
    }

    /**
     * Collaboration is refused when offline, when settings forbid it, for the "Backup" type, for
     * an item without an owner, for an owner named "backup" in any letter case, and for deleted
     * items.
     */
    private boolean canCollaborate(boolean noNetwork) {
        if (noNetwork)
            return false;

        if (!fileItem.settings.manageSharing)
            return false;

        if (fileItem.recipient == null || "Backup".equals(fileItem.recipient.type))
            return false;

        return !(fileItem.recipient.name.toLowerCase().equals("backup")) && !fileItem.isDeleted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = getLayoutView();
        // The content view's parent must carry a BottomSheetBehavior for this lookup to succeed.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // A missing "fromVersion" argument reads as false.
        fromVersion = getArguments().getBoolean("fromVersion");
        setupHeader(contentView);
        mBehavior.setPeekHeight((int) getBottomMenuPeekSize());
        offlineSwitch = contentView.findViewById(R.id.offline_switch);
        // Runs before the hide check, so the baseline is set even when the offline row is hidden.
        updateOfflineSwitch();
        // Hiding the offline row also removes it from the row count.
        if (fileItem.isDeleted || fileItem.isPublic || fileItem.expiresAt > 20971520L || fromVersion) {
            LinearLayout vm = getLayoutView().findViewById(R.id.offline_available_layout);
            vm.setVisibility(View.GONE);
            menuCount--;
        }
        // The update row appears only on the offline-files screen, and only when a network is
        // available.
        if (getActivity() instanceof AvailableOfflineActivity && ((PlainActivity) getActivity()).isNetworkAvailable()) {
            View vm = contentView.findViewById(R.id.offline_update_layout);
            vm.setVisibility(View.VISIBLE);
            menuCount++;
        }
        setupExtraViews(contentView);
        addExtraMenuItems(contentView);
        // addOpenInMenu always runs first, so the open-in row is added even for a version; only
        // the separator depends on fromVersion.
        if (addOpenInMenu(contentView) && !fromVersion) {
            addSeparator(contentView, R.id.mainMenuLayout);
        }
        addSharingMenu(contentView);
        addPreviousVersionsItem(contentView);
        addFileActionMenu(contentView);
        // Runs last because it needs the final menuCount from all the menus above.
        resizeActionMenu(contentView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The key acquired here is the class name, and onResume() releases the same key. Both must stay the
     * same string.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application object must be a MelterioApplication, or this cast fails.
        BaseApplication application = ((MelterioApplication) activity.getApplicationContext());
        ServiceRegistry registry = application.getContainer();
        screenTracker = (GlobalReferenceTracker) registry.get(ReferenceTracker.class);
        screenTracker.acquire(this.getClass().toString());
        this.services = registry;
        this.context = activity;
    }

    /**
     * Draws a 1 dp line inset 60 dp from the start edge; intValue truncates the converted values
     * to whole pixels.
     */
    protected void addSeparator(View contentView, int separatorId) {
        LinearLayout bottomSheetView = contentView.findViewById(separatorId);
        View separator = new View(context);
        Float pixels = DimensionUtils.dpToPixels(1, context);
        Float leftMargin = DimensionUtils.dpToPixels(60, context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels.intValue());
        lp.setMarginStart(leftMargin.intValue());
        separator.setLayoutParams(lp);
        separator.setBackgroundColor(getResources().getColor(R.color.separator));
        bottomSheetView.addView(separator);
    }

    /**
     * Must be called before the view is built, since onCreateView and setupHeader read fileItem;
     * position is the value that openDetails later receives.
     */
    public void setItemData(FolderState folderState, SharedItem item,
                            int position, FileBrowserAdapter2 iconResolver) {
        this.fileItem = item;
        this.position = position;
        this.itemKey = folderState.getTitle();
        this.iconResolver = iconResolver;
    }

    /**
     * onDismiss notifies offlineManager only when it is non-null.
     */
    public void setHandlers(ItemActions itemActions, RenameDialogHost fileHelper,
                            DeleteActions fileMover,
                            TransferListener itemHandler,
                            OfflineController offlineManager, VersionActions previousVersions) {
        this.itemActions = itemActions;
        this.fileMover = fileMover;
        this.itemHandler = itemHandler;
        this.fileHelper = fileHelper;
        this.offlineManager = offlineManager;
        this.previousVersions = previousVersions;
    }

    protected void addSharingMenu(View contentView) {
        BottomMenu.ActionItem getLink = new BottomMenu.ActionItem(R.drawable.new_link, R.string.publicLinks);
        getLink.setClickListener(new PinClickListener(this));
        BottomMenu.ActionItem manageCollaborators = new BottomMenu.ActionItem(R.drawable.collaboration_item, R.string.collaborators);
        manageCollaborators.setClickListener(new FavoriteClickListener(this));
        BottomMenu.ActionItem unshare = new BottomMenu.ActionItem(R.drawable.leave_shared_folder_dark, this.getLeaveActionResId());
        unshare.setClickListener(new OfflineDisableClickListener(this));
        boolean noNetwork = getActivity() instanceof AvailableOfflineActivity || !((PlainActivity) getActivity()).isNetworkAvailable();
        BottomMenu shareMenu = new BottomMenu(context);
        // The public-link row needs the item's setting, a network, and a host other than the
        // offline-files screen.
        if (fileItem.settings.createPublicLink && !(getActivity() instanceof AvailableOfflineActivity) && ((PlainActivity) getActivity()).isNetworkAvailable()) {
            shareMenu.addItem(getLink);
            menuCount++;
        }
        if (canCollaborate(noNetwork)) {
            shareMenu.addItem(manageCollaborators);
            menuCount++;
        }
        // The current user is taken as the second segment of the user reference. The leave row
        // shows only for a shared item whose recipient owner differs from that user, and only on a
        // server that passes the 6.0 check.
        String name = StringUtils.getSecondSegment(this.services.get(UserSettings.class).getUserRef());
        if (fileItem.isShared && fileItem.recipient != null && (!fileItem.recipient.ownerUid.equals(name)) && isVersionAtLeast("6.0")) {
            shareMenu.addItem(unshare);
            menuCount++;
        }
        // A sharing menu with no rows is neither rendered nor attached.
        if (!shareMenu.isEmpty()) {
            shareMenu.render();
            LinearLayout bottomSheetView = contentView.findViewById(R.id.mainMenuLayout);
            bottomSheetView.addView(shareMenu);
        }
    }

    /**
     * Rows are added in this order: rename, restore, copy, move, delete. Unlike the sharing menu,
     * this menu is rendered and attached even when it has no rows.
     */
    protected void addFileActionMenu(View contentView) {
        boolean noNetwork = getActivity() instanceof AvailableOfflineActivity || !((PlainActivity) getActivity()).isNetworkAvailable();

        BottomMenu fileActionMenu = new BottomMenu(context);
        BottomMenu.ActionItem moveItem = new BottomMenu.ActionItem(R.drawable.move_icon, R.string.move);
        moveItem.setClickListener(new ShareLinkClickListener(this));
        BottomMenu.ActionItem setupItem = new BottomMenu.ActionItem(R.drawable.versions_restore, R.string.restore);
        setupItem.setClickListener(new VersionInfoClickListener(this));
        BottomMenu.ActionItem renameItem = new BottomMenu.ActionItem(R.drawable.rename, R.string.rename);
        renameItem.setClickListener(new HistoryClickListener(this));
        BottomMenu.ActionItem deleteItem = new BottomMenu.ActionItem(R.drawable.copy, R.string.copy);
        deleteItem.setClickListener(new ShareLinkRemoveClickListener(this));
        BottomMenu.ActionItem zipItem = new BottomMenu.ActionItem(R.drawable.delete_copy, R.string.delete);
        zipItem.setClickListener(new ExportClickListener(this));
        // Rename requires read-write access, the move setting and a network.
        if (fileItem.access.equals(SharedItem.Access.ReadWrite) && fileItem.settings.move && !noNetwork) {
            fileActionMenu.addItem(renameItem);
            menuCount++;
        }

        // Restore shows only for a version, with a network, and for an href that does not start
        // with "backups"; showing it also hides the separator view.
        if (noNetwork || !fromVersion || fileItem.href.startsWith("backups")) {
        } else {
            fileActionMenu.addItem(setupItem);
            menuCount++;
            contentView.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        // The copy row needs only a network.
        if (!noNetwork) {
            fileActionMenu.addItem(deleteItem);
            menuCount++;
        }
        if (fileItem.access.equals(SharedItem.Access.ReadWrite) && fileItem.settings.move && !noNetwork) {
            fileActionMenu.addItem(moveItem);
            menuCount++;
        }
        if (fileItem.access.equals(SharedItem.Access.ReadWrite) && fileItem.settings.delete && !noNetwork) {
            fileActionMenu.addItem(zipItem);
            menuCount++;
        }
        // The separator is added to the same layout before the menu, so it sits above the rows.
        if (!fromVersion) {
            addSeparator(contentView, R.id.fileActionMenuLayout);
        }
        fileActionMenu.render();
        LinearLayout bottomSheetView = contentView.findViewById(R.id.fileActionMenuLayout);
        bottomSheetView.addView(fileActionMenu);
    }

    /**
     * Empty hooks for subclasses; setupExtraViews runs before addExtraMenuItems, and both run
     * before the standard menus.
     */
    protected void addExtraMenuItems(View contentView) {}

    protected void setupHeader(View contentView) {
        ImageView icon = (ImageView) contentView.findViewById(R.id.headerIcon);
        int fileIconResource = FileBrowserAdapter2.iconResourceFor(context, fileItem);
        icon.setImageResource(fileIconResource);
        String token = fileItem.token;

        TextView header = (TextView) contentView.findViewById(R.id.headerName);
        header.setText(StringUtils.ellipsize(token, 30, 10));
        ImageView info = (ImageView) contentView.findViewById(R.id.headerInfo);
        // This icon and the offline update row below both route their clicks to onClick.
        info.setOnClickListener(this);

        if(fromVersion) {
            View viewById = contentView.findViewById(R.id.deletedByText);
            viewById.setVisibility(View.VISIBLE);
            String template = context.getString(R.string.versionFrom);

            TextView versionDateInfo = contentView.findViewById(R.id.deletedByText);
            // For a version, the "versionDate" argument is formatted into the versionFrom string
            // and shown in the deletedByText view.
            versionDateInfo.setText(String.format(template, getArguments().getString("versionDate")));

            TextView versionDateInfo2 = contentView.findViewById(R.id.deletedByText);
            versionDateInfo2.setTextColor(context.getResources().getColor(R.color.textPrimaryColor));

        }
        View avOffline = contentView.findViewById(R.id.offline_update_layout);
        avOffline.setOnClickListener(this);
    }

    protected void setupExtraViews(View contentView) {}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, while the matching acquire runs only in onAttach.
        screenTracker.release(this.getClass().toString());
    }

    @Override
    public void onClick(View view) {
        // Only the two handled ids dismiss the sheet; any other view returns without dismissing
        // it.
        switch (view.getId()) {
            case R.id.headerInfo:
                itemActions.openDetails(position);
                break;
            case R.id.offline_update_layout:
                itemActions.makeAvailableOffline(fileItem, context);
                offlineManager.notifyItemsChanged();
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isSwitchChanged()) {
            // Applies the inverse of the starting state: an item that was not offline and whose
            // switch is now on is set available, and one that was offline and is now off is set
            // unavailable.
            itemActions.setAvailableOffline(fileItem, !wasOffline, context);
            if (offlineManager != null) {
                offlineManager.notifyItemsChanged();
            }
        }
        super.onDismiss(dialog);
    }

    protected BottomMenu.ActionItem createOpenInItem() {
        BottomMenu.ActionItem openInItem = new BottomMenu.ActionItem(R.drawable.open_in, R.string.openIn);
        openInItem.setClickListener(new ShowPathClickListener(this));
        return openInItem;
    }

    public int getLeaveActionResId() {
        // Public items get the folder wording and all other items get the file wording.
        return fileItem.isPublic ? R.string.leaveSharedFolderAction : R.string.leaveSharedFileAction;
    }

    /**
     * Controls whether the open-in row is shown; subclasses may override it, along with
     * createOpenInItem.
     */
    protected boolean isNotShared() {
        return !fileItem.isPublic;
    }
}
