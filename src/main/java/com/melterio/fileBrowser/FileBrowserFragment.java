/*
 * Shows one server folder as a list and turns taps, long presses, info taps, multi-select ids,
 * pull-to-refresh, camera and document picks into calls on a BrowserController and on presenters
 * for create, transfer, delete and rename. The controller answers through listener methods such as
 * showFile, updateNavigation, showError and showStatus. These set the title and navigate-up state
 * through FileBrowserHost, swap the empty, no-shared-items and offline layouts, and open dialogs.
 * State is shared through the FolderState from the service locator and through the navigation
 * object the host supplies, which the adapter also reads. The order of calls matters: onAttach
 * sets host, onCreate sets hostActivity and the handlers, onCreateView needs both, and
 * onActivityCreated builds the controller and presenters. onDestroy parks the controller in the
 * ObjectRegistry so that a later instance can take it back.
 */
package com.melterio.fileBrowser;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melterio.fileBrowser.copymove.HostActivity;
import com.melterio.fileBrowser.copymove.HrefCallback;
import com.melterio.fileBrowser.copymove.TransferListener;
import com.melterio.fileBrowser.copymove.TransferPresenter;
import com.melterio.fileBrowser.copymove.TransferViewImpl;
import com.melterio.fileBrowser.create.CreateItemFragment;
import com.melterio.fileBrowser.create.CreatePresenter;
import com.melterio.fileBrowser.create.CreatePresenterImpl;
import com.melterio.fileBrowser.create.CreateResult;
import com.melterio.fileBrowser.create.CreateView;
import com.melterio.fileBrowser.delete.DeleteActions;
import com.melterio.fileBrowser.delete.DeleteDialogHost;
import com.melterio.fileBrowser.delete.DeleteDialogs;
import com.melterio.fileBrowser.delete.DeletePresenter;
import com.melterio.fileBrowser.delete.DeleteViewImpl;
import com.melterio.fileBrowser.itemInfo.ItemActionDispatcher;
import com.melterio.fileBrowser.itemInfo.ItemActionHandler;
import com.melterio.fileBrowser.itemInfo.ItemInfoSheet;
import com.melterio.fileBrowser.itemInfo.ItemInfoTag;
import com.melterio.fileBrowser.itemInfo.ItemOperations;
import com.melterio.fileBrowser.rename.RenameController;
import com.melterio.fileBrowser.rename.RenameDialogHost;
import com.melterio.fileBrowser.rename.RenameListener;
import com.melterio.fileBrowser.rename.RenameResult;
import com.melterio.offline.OfflineController;
import com.melterio.preview.PreviewActivity;
import com.melterio.preview.WebPreviewFragment;
import com.melterio.previousVersions.CloseableScreen;
import com.melterio.previousVersions.VersionItemInfo;
import com.melterio.previousVersions.VersionRestorer;
import com.melterio.upload.externalUpload.StoragePermissionHandler;
import com.melterio.views.ActionToast;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.LayoutDialog;
import com.melterio.views.NewFolderDialog;
import com.melterio.views.PasswordDialog;
import com.melterio.views.ProgressDialog;
import com.melterio.views.RenameConfirmDialog;
import com.melterio.views.RenameDialog;
import com.melterio.views.TextInputDialog;

import app.action.transfer.TransferAction;
import app.transfer.ValidateOp;
import app.transfer.TransferOp;
import offline.download.DownloadController;
import offline.download.DownloadTracker;
import offline.download.TransferServiceConnection;
import app.platform.ObjectRegistry;
import app.platform.PlainActivity;
import app.refcount.ReferenceTracker;
import app.request.RequestHandler;
import app.session.ApiException;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.sort.SortListener;
import app.transport.SyncState;
import app.transport.UserSettings;

import pt.ptempresas.android.dvirtual360.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Serves as the view for the browser controller, the create presenter, the rename controller and
 * the transfer host all at once, so one instance receives callbacks from all of them.
 */
public class FileBrowserFragment extends android.support.v4.app.Fragment
        implements ItemViewHolder.ItemListener, BrowserController.BrowserListener,
        CreateView, ItemInfoTag, RenameListener, HostActivity, SortListener {
    /**
     * Returned by getRequestCode and matched in onActivityResult to run the pending transfer
     * callback. onActivityResult also handles a literal code 4 for camera captures.
     */
    private static int REQUEST_ITEM_ACTION = 1;
    /**
     * Request code for the OPEN_DOCUMENT picker started by onOpenDocumentRequested.
     */
    private static int REQUEST_OPEN_DOCUMENT = 2;
    public static int REQUEST_RESERVED = 3;

    /**
     * Set in onAttach only when the context implements FileBrowserHost. onCreateView and
     * initRecyclerView call it directly, so they need that attach to have happened.
     */
    FileBrowserHost host;
    /**
     * Main-looper handler for the delayed ShowViewRunnable posted by showEmpty. hideProgress2 and
     * showMessage drop whatever is still queued on it.
     */
    private Handler refreshHandler;
    /**
     * Main-looper handler for the delayed DialogShowRunnable posted by showStatus. hideProgress
     * cancels it.
     */
    private Handler progressHandler;
    PlainActivity hostActivity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    private FrameLayout emptyFolderLayout;
    private FrameLayout noSharedItemsLayout;
    private FrameLayout offlineLayout;
    /**
     * Written by onPause and onSaveInstanceState and restored in onCreateView. onResume refreshes
     * only once this is non-null.
     */
    private String lastFolderHref;
    /**
     * Taken from the arguments. If the arguments hold an empty value, a String left in the
     * ObjectRegistry for the host activity is used instead.
     */
    private String firstHref;
    /**
     * Set by showVersion and passed to every item sheet as the versionDate argument.
     */
    private String versionDate;
    /**
     * The action-bar title saved by previewFile, restored by isBusy when the preview is popped.
     */
    private String folderTitle;
    /**
     * Decides whether showFile titles a root folder with the shared-by-me string. Written by
     * showSharedByMe, loadFolder and setLoading.
     */
    private boolean sharedByMeMode;
    private CreatePresenter menuHandler;
    private FileBrowserAdapter rowAdapter;
    private TransferListener actionHandler;
    private DeleteActions selectionHandler;
    private ItemOperations itemInfoActions;
    private ServiceRegistry serviceLocator;
    BrowserController fileListPresenter;
    FolderState settings;
    /**
     * Navigation state owned by the host. The same object backs the adapter rows, the current path
     * and the selection pushed by onItemLongClick.
     */
    private FileBrowserAdapter2 folderNavigator;
    private StoragePermissionHandler externalUploader;
    /**
     * previewFile sets this to null. initSwipeRefresh then looks it up again from the view it is
     * given.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced on each showItemMenu call. The rename dialogs built afterwards receive whichever
     * instance is current.
     */
    RenameDialogHost renameHandler;
    /**
     * Camera output Uri as a string. It survives recreation through the saved state and is
     * consumed by the code-4 branch of onActivityResult.
     */
    private String cameraImagePath;
    /**
     * Callback registered through setCallback. onActivityResult uses it for the next
     * REQUEST_ITEM_ACTION result and then clears it.
     */
    private HrefCallback pendingAction;

    /**
     * The empty firstHref lets onCreateView fall back to a href left in the ObjectRegistry.
     */
    public static FileBrowserFragment createSharedByMe() {
        Bundle bundle = new Bundle();
        bundle.putString("firstHref", "");
        bundle.putBoolean("shared_by_me", true);
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initActionHandler() {
        // The view is bound to this fragment and the shared FolderState, so this needs
        // serviceLocator and settings, which onCreateView assigns.
        actionHandler = new TransferPresenter(serviceLocator, new TransferViewImpl(this, settings), new RequestHandler());
    }

    /**
     * The dialog host and the presenter point at each other. The presenter is built around the
     * dialogs' view first, and the dialogs get it as their actions afterwards. A successful delete
     * refreshes the list through RefreshOnSuccessCallback.
     */
    private void initSelectionHandler() {
        DeleteDialogHost dialogHost = new DeleteDialogs(hostActivity);
        dialogHost.setSuccessListener(new RefreshOnSuccessCallback(this));
        DeletePresenter selectionHandler = new DeletePresenter(serviceLocator, new DeleteViewImpl(dialogHost), new RequestHandler());
        this.selectionHandler = selectionHandler;
        dialogHost.setActions(this.selectionHandler);
    }

    private OfflineController createOfflineListener() {
        return new FileBrowserOfflineListener(this);
    }

    private Intent createOpenDocumentIntent() {
        // The picker accepts any MIME type but only openable documents, so the chosen Uri can be
        // streamed by uploadFile.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        return intent;
    }

    /**
     * Clearing every refreshHandler message stops a ShowViewRunnable that showEmpty scheduled 500
     * ms ago from firing after loading ended. swipeRefresh is checked because previewFile can
     * leave it null.
     */
    final void hideProgress2() {
        refreshHandler.removeCallbacksAndMessages(null);
        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only a dialog already on screen is dismissed. One still waiting on progressHandler is
     * stopped by hideProgress, which removes those callbacks right after this call.
     */
    private void dismissPendingDialog() {
        DialogFragment dialogFragment = this.progressDialog;
        if (dialogFragment != null && dialogFragment.isVisible()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * API level 19 is the first that offers ACTION_OPEN_DOCUMENT, which the create menu relies on.
     */
    private boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * The dialog reads its layout id from the arguments and forwards choices to menuHandler, which
     * exists only after onActivityCreated has run.
     */
    private void showCreateNewMenu() {
        CreateItemFragment editNameFragment = new CreateItemFragment();
        editNameFragment.setPresenter(this.menuHandler);
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.create_new_menu);
        editNameFragment.setArguments(args);
        editNameFragment.show(hostActivity.getSupportFragmentManager(), LayoutDialog.class.getName());
    }

    /**
     * topHref is stored only when non-null. onActivityCreated reads it back with an empty default.
     */
    public static FileBrowserFragment newInstance(String firstHref, String topHref) {
        Bundle args = new Bundle();
        args.putString("firstHref", firstHref);
        if (topHref != null) {
            args.putString("topHref", topHref);
        }
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The row height dimension is truncated to an int for the adapter. folderNavigator is fetched
     * from the host here, so the host must already be attached.
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fileBrowserTableRecyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int textHeight = (int) getActivity().getResources().getDimension(R.dimen.file_browser_row_height);
        folderNavigator = host.getNavigationState();
        rowAdapter = new FileBrowserAdapter(folderNavigator, this, textHeight, getContext());
        recyclerView.setAdapter(rowAdapter);
    }

    private void initSwipeRefresh(View view) {
        // An existing swipeRefresh is kept. The resetList path passes the fragment's own view, so
        // an instance cleared by previewFile is looked up again.
        if (swipeRefresh == null && view != null) {
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fileBrowserSwipeRefresh);
        }
        // The listener and colours are set on every call. That is how resetList undoes
        // disableRefresh, which clears the listener and disables the layout.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        swipeRefresh.setColorSchemeResources(R.color.mainColor,
                R.color.mainColor,
                R.color.mainColor,
                R.color.mainColor);
        swipeRefresh.setEnabled(true);
    }

    /**
     * Each call builds a new ItemActionHandler and RenameController, using the controller's
     * isActive state at the moment of the tap. Items whose settings have versioning get a
     * VersionItemInfo sheet. A VersionRestorer is passed only when the host activity is a
     * FileBrowserActivity; otherwise the restorer is null.
     */
    private void showItemMenu(int position) {
        ItemActionHandler itemActionHandler = new ItemActionHandler(hostActivity, serviceLocator, this.fileListPresenter.isActive());
        this.renameHandler = new RenameController(serviceLocator, this, new RequestHandler());
        SharedItem item = settings.getItem(position);
        ItemInfoSheet dialog = (item.settings.versioning) ? new VersionItemInfo() : new ItemInfoSheet();
        PlainActivity hostActivity = this.hostActivity;
        VersionRestorer restorer = (hostActivity instanceof FileBrowserActivity)
                ? new VersionRestorer(serviceLocator, (CloseableScreen) hostActivity) : null;
        dialog.setHandlers(itemActionHandler, this.renameHandler, this.selectionHandler, this.actionHandler, createOfflineListener(), restorer);
        dialog.setItemData(settings, item, position, folderNavigator);
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.file_browser_actions_menu);
        // The fromVersion flag is taken from settings.isOffline().
        args.putBoolean("fromVersion", settings.isOffline());
        args.putString("versionDate", versionDate);
        dialog.setArguments(args);
        dialog.show(this.hostActivity.getSupportFragmentManager(), LayoutDialog.class.getName());
    }

    /**
     * The adapter is always rebound. An empty result shows the no-shared-items layout when the
     * presenter is active, and the empty-folder layout otherwise. The offline layout is always
     * hidden.
     */
    void updateEmptyState(boolean empty) {
        this.rowAdapter.notifyDataSetChanged();
        this.hostActivity.checkNetworkState();
        if (empty) {
            this.offlineLayout.setVisibility(View.GONE);
            if (this.fileListPresenter.isActive()) {
                this.emptyFolderLayout.setVisibility(View.GONE);
                this.noSharedItemsLayout.setVisibility(View.VISIBLE);
            } else {
                this.emptyFolderLayout.setVisibility(View.VISIBLE);
                this.noSharedItemsLayout.setVisibility(View.GONE);
            }
            this.emptyFolderLayout.setClickable(true);
        } else {
            this.offlineLayout.setVisibility(View.GONE);
            this.noSharedItemsLayout.setVisibility(View.GONE);
            this.emptyFolderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the text after the last slash and URL-decodes it, for example "docs/My%20File.txt"
     * becomes "My File.txt". A href ending in "/" keeps its full text because the substring would
     * be empty. Null gives "".
     */
    private String fileNameFromHref(String href) {
        if (href == null) return "";
        int i = href.lastIndexOf("/");
        if (-1 != i) {
            i++;
            if (i < href.length()) {
                href = href.substring(i);
            }
        }
        try {
            // URLDecoder also turns "+" into a space. When UTF-8 is reported unsupported, the raw
            // segment is returned.
            href = URLDecoder.decode(href, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // keep the undecoded name
        }
        return href;
    }

    public void reloadFolder() {
        this.fileListPresenter.refresh(false);
    }

    /**
     * A locked SyncState makes onActivityCreated skip building the controller and presenters.
     */
    protected boolean shouldSkipSetup() {
        if (this.hostActivity.getServiceLocator().get(SyncState.class).isLocked()) {
            return true;
        }
        return false;
    }

    /**
     * Creates the controller lazily, as loadFolder does. The sharedByMeMode flag is set after
     * goToRoot and is what makes showFile use the shared-by-me title for the root.
     */
    public void showSharedByMe() {
        if (fileListPresenter == null) {
            this.fileListPresenter = new BrowserController(serviceLocator, this);
        }
        fileListPresenter.setListener(this);
        fileListPresenter.goToRoot();
        sharedByMeMode = true;
        folderNavigator.setSharedWithMeMode(true);
    }

    public void toggleDeletedFiles() {
        // Flips the show-deleted flag, schedules the delayed indicator and forces refresh(true) so
        // the list reflects the new flag.
        this.settings.setShowingDeletedAndNotify(!this.settings.isShowingDeleted());
        showEmpty();
        this.fileListPresenter.refresh(true);
    }

    /**
     * Runs after onCreate, so hostActivity is already set, and after onAttach, so host is already
     * set. The layouts start hidden until a listener callback picks one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_browser_table, container, false);
        this.firstHref = getArguments().getString("firstHref", "");
        this.progressBar = (ProgressBar) view.findViewById(R.id.fileBrowserProgressBar);
        this.progressBar.setVisibility(View.GONE);
        this.emptyFolderLayout = (FrameLayout) view.findViewById(R.id.fileBrowserEmptyFolderLayout);
        this.emptyFolderLayout.setVisibility(View.GONE);
        this.noSharedItemsLayout = (FrameLayout) view.findViewById(R.id.fileBrowserNoSharedItemsLayout);
        this.noSharedItemsLayout.setVisibility(View.GONE);
        this.offlineLayout = (FrameLayout) view.findViewById(R.id.fileBrowserOffline);
        this.offlineLayout.setVisibility(View.GONE);
        String rootFolder = this.getString(R.string.root_folder_name);
        this.host.setTitle2(rootFolder);
        ServiceRegistry locator = this.hostActivity.getServiceLocator();
        this.serviceLocator = locator;
        this.settings = this.serviceLocator.get(FolderState.class);
        ObjectRegistry registry = this.serviceLocator.get(ObjectRegistry.class);
        String firstHref = (String) registry.takeForClass(this.hostActivity, String.class);
        // A non-empty href from the arguments always wins. The registry value only fills an empty
        // one.
        if (this.firstHref.length() == 0 && firstHref != null) {
            this.firstHref = firstHref;
        }
        // The swipe layout is initialised before the adapter, and the adapter needs
        // host.getNavigationState.
        this.initSwipeRefresh(view);
        this.initRecyclerView(view);
        // A restored lastFolderHref is what later lets onResume refresh. The camera path is
        // restored so that a capture result arriving after recreation can still be uploaded.
        if (savedInstanceState != null) {
            this.lastFolderHref = savedInstanceState.getString("lastFolderHref", "");
            this.cameraImagePath = savedInstanceState.getString("uploadFromCameraTmpFilePath");
        }
        return view;
    }

    /**
     * The error message appears only for NAME_CONFLICT. The parent is stored under the
     * "paretnFolder" key as the dialog expects it.
     */
    public NewFolderDialog createNewFolderDialog(String s, CreateResult result, String caption) {
        NewFolderDialog dialog = new NewFolderDialog();
        dialog.setFolderListener(this.menuHandler);
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.alert_input_dialog);
        args.putString("alertTitle", this.getString(R.string.newFolderDialog));
        if (result == CreateResult.NAME_CONFLICT) {
            args.putString("errorMsg", this.getString(R.string.folderNameConflictMsg));
        }
        args.putString("lastFolderName", caption);
        args.putString("paretnFolder", s);
        args.putString("rightButtonText", this.getString(R.string.alertDialogOK));
        args.putString("leftButtonText", this.getString(R.string.alertDialogCancel));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Order of steps: dismiss a visible status dialog, reload the folder, cancel a status dialog
     * still waiting to show, then hide the list indicators.
     */
    @Override
    public void hideProgress() {
        dismissPendingDialog();
        this.fileListPresenter.refresh(false);
        this.progressHandler.removeCallbacksAndMessages(null);
        this.hideProgress2();
    }

    @Override
    public void onItemClick(int adapterPosition) {
        // The first visible row is passed along with the clicked row, giving the controller the
        // scroll position at the time of the tap.
        this.fileListPresenter.onItemAction(adapterPosition, layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The -1 result code is Activity.RESULT_OK. pendingAction is cleared whatever the result
        // code is, so a cancelled pick never leaks into the next one.
        if (requestCode == REQUEST_ITEM_ACTION) {
            if (resultCode == -1) {
                String folderHref = data.getStringExtra("folderHref");
                String resultParamItemHref = data.getStringExtra("resultParamItemHref");
                String resultParamItemName = data.getStringExtra("resultParamItemName");
                TransferAction.TransferMode transferMode = TransferAction.TransferMode.fromCode(data.getIntExtra("resultParamCmdType", 0));
                // When no callback was registered through setCallback, one is built from the
                // extras. The transfer mode comes from the integer in resultParamCmdType, with 0
                // when it is absent.
                if (this.pendingAction == null) {
                    this.pendingAction = new TransferPresenter(serviceLocator, new TransferViewImpl(this, settings), new RequestHandler())
                            .createSingleTargetCallback(transferMode, resultParamItemName, resultParamItemHref);
                }
                this.pendingAction.onHrefResolved(folderHref);
            }
            this.pendingAction = null;
        } else if (REQUEST_OPEN_DOCUMENT == requestCode && -1 == resultCode) {
            if (data != null) {
                Uri uri = data.getData();
                this.fileListPresenter.uploadFile(uri, this.folderNavigator.getCurrentPath());
            }
        } else if (4 == requestCode && -1 == resultCode) {
            // photo taken with the camera
            Uri uri = Uri.parse(this.cameraImagePath);
            this.cameraImagePath = null;
            this.fileListPresenter.requestUpload(uri, this.folderNavigator.getCurrentPath());
        }
    }

    @Override
    public void onSortChanged(int i, boolean descending) {
        // The sort arguments are not used; the folder is just reloaded without forcing a refresh.
        this.fileListPresenter.refresh(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. A grant result of 0 is
        // PackageManager.PERMISSION_GRANTED. An empty result array, which comes from a cancelled
        // request, counts as a denial and shows the error.
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == 0) {
            this.externalUploader.onPermissionGranted();
        } else {
            this.externalUploader.onPermissionDenied();
            String error = this.getString(R.string.storagePermissionNoPermission);
            this.hostActivity.showErrorMessage(error);
        }
    }

    @Override
    public void registerReceiver2(BroadcastReceiver receiver, String action) {
        // The receiver is registered on the fragment's context with a filter for the single given
        // action.
        getContext().registerReceiver(receiver, new IntentFilter(action));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FileBrowserHost) {
            this.host = (FileBrowserHost) context;
        }
    }

    @Override
    public void showError(ApiException.ErrorCode errorCode, String message) {
        // The reload runnable is posted to the UI thread and carries the error code and message.
        // Nothing is posted once the fragment is detached.
        if (getActivity() != null) {
            this.getActivity().runOnUiThread(new ReloadFolderRunnable(this, errorCode, message));
        }
    }

    @Override
    public void showDirectory(TransferOp.TransferParams params) {
        // The dialog's user name is the URL-decoded second "/" segment of the token. A
        // wrong-phrase message is added whenever params.region is non-null.
        String[] tokens = params.token.split("/");
        String filename = StringUtils.urlDecode(tokens[1]);
        PasswordDialog dialog = new PasswordDialog();
        dialog.setFileBrowserAndCredentials(this.fileListPresenter, params);
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.user_password_input_dialog);
        args.putString("user_name", filename);
        args.putString("rightButtonText", this.getString(R.string.alertDialogOK));
        args.putString("leftButtonText", this.getString(R.string.alertDialogCancel));
        if (params.region != null) {
            args.putString("errorMsg", this.getString(R.string.wrong_phassphrase_msg));
        }
        dialog.setArguments(args);
        // Unlike the item sheets, which use the support manager, this dialog goes through the
        // activity's framework FragmentManager.
        dialog.show(this.hostActivity.getFragmentManager(), AlertDialogFragment.class.getName());
        this.hideProgress2();
    }

    @Override
    public void setCallback(HrefCallback callback) {
        this.pendingAction = callback;
    }

    @Override
    public void showFolderDialog(CreateResult result, String caption) {
        // The folder is created under the path from settings.getTitle(). caption refills the name
        // field after a conflict.
        NewFolderDialog dialog = this.createNewFolderDialog(this.settings.getTitle(), result, caption);
        dialog.show(this.hostActivity.getFragmentManager(), AlertDialogFragment.class.getName());
    }

    @Override
    public void showSnackbar(ActionToast toast) {
        this.hostActivity.showToast(toast);
    }

    @Override
    public void showStatus(String text) {
        Bundle args = new Bundle();
        args.putString("PROGRESS_DIALOG_TITLE", text);
        this.progressDialog = new ProgressDialog();
        this.progressDialog.setArguments(args);
        // The dialog is built now but only shown 500 ms later. When hideProgress arrives within
        // that time it cancels the post, and the dialog never appears.
        this.progressHandler.postDelayed(new DialogShowRunnable(this), 500L);
    }

    @Override
    public void validateAccess(String href, ValidateOp.ValidateStatus status, BrowserController.PathCallback callback) {
        // Loading indicators are stopped before the passphrase dialog opens. The title quotes the
        // decoded last path segment. NOT_VALID and TOO_MANY each add their own error text, and any
        // other status adds none.
        this.hideProgress2();
        TextInputDialog dialog = new TextInputDialog();
        dialog.setListener(callback);
        Bundle args = new Bundle();
        args.putString("href", href);
        args.putInt("layoutId", R.layout.alert_input_dialog);
        String folder = "\"" + this.fileNameFromHref(href) + "\"";
        args.putString("alertTitle", String.format(this.getString(R.string.passphraseRequiredText), folder));
        if (status == ValidateOp.ValidateStatus.NOT_VALID) {
            args.putString("errorMsg", this.getString(R.string.wrong_phassphrase_msg));
        } else if (status == ValidateOp.ValidateStatus.TOO_MANY) {
            args.putString("errorMsg", this.getString(R.string.too_many_wrong_phassphrase_msg));
        }
        args.putString("rightButtonText", this.getString(R.string.alertDialogOK));
        args.putString("leftButtonText", this.getString(R.string.alertDialogCancel));
        dialog.setArguments(args);
        dialog.show(this.hostActivity.getFragmentManager(), AlertDialogFragment.class.getName());
    }

    @Override
    public void onRemoveExtensionPrompt(String resourcePath, String resourceName, String caption) {
        String consentMessage = this.getString(R.string.removedFileExtension);
        showRenameConfirm(resourcePath, resourceName, caption, consentMessage);
    }

    @Override
    public void onChangeExtensionPrompt(String resourcePath, String resourceName, String caption, String extension) {
        // The new extension is formatted into the message before it goes to the shared
        // confirmation dialog.
        String consentMsg = String.format(this.getString(R.string.changedFileExtension), extension);
        showRenameConfirm(resourcePath, resourceName, caption, consentMsg);
    }

    @Override
    public void onRenameInput(String resourcePath, String resourceName, String extension, boolean isFolder, RenameResult renameResult) {
        RenameDialog dialog = new RenameDialog();
        dialog.setFileRenamer(this.renameHandler);
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.alert_input_dialog);
        // The dialog gets the parent path from settings.getTitle() together with the path, name
        // and extension being renamed. A conflict message is added only for NAME_CONFLICT.
        args.putString("alertTitle", this.getString(isFolder ? R.string.renameFolder : R.string.renameFile));
        String parentPath = this.settings.getTitle();
        args.putString("RESOURCE_PARENT_PATH", parentPath);
        args.putString("RESOURCE_PATH", resourcePath);
        args.putString("RESOURCE_NAME", resourceName);
        args.putString("RESOURCE_EXTENSION", extension);
        args.putBoolean("RESOURCE_IS_FOLDER", isFolder);
        if (renameResult == RenameResult.NAME_CONFLICT) {
            args.putString("errorMsg", this.getActivity().getResources().getText(R.string.renameConflictMessage).toString());
        }
        args.putString("rightButtonText", this.getString(R.string.alertDialogOK));
        args.putString("leftButtonText", this.getString(R.string.alertDialogCancel));
        dialog.setArguments(args);
        dialog.show(this.hostActivity.getFragmentManager(), AlertDialogFragment.class.getName());
    }

    @Override
    public void showFile(String href, String caption, boolean isEmpty, Integer position) {
        // The title is chosen in three cases. An ordinary folder shows caption. The users folder
        // href shows the search_users string. A root, the logged-in user's folder in a
        // FileBrowserActivity, or "backups" shows either the navigator's title or, in shared-by-me
        // mode, the shared-by-me string. The navigate-up flag is false for the first two cases and
        // true for the third.
        this.hideProgress2();
        this.host.setFolderHref(href);
        UserSettings settings = this.serviceLocator.get(UserSettings.class);
        boolean isLoggedInRoot = href.equals(settings.getUsername()) && this.host instanceof FileBrowserActivity;
        boolean isBackups = href.equals("backups");
        String title = settings.getUsersFolderHref();
        if (!this.folderNavigator.isRootFolder(href) && !isLoggedInRoot && !isBackups) {
            if (!href.equals(title)) {
                this.host.setNavigateUpEnabled(false);
                this.host.setTitle2(caption);
            } else {
                this.host.setNavigateUpEnabled(false);
                title = this.getString(R.string.search_users);
                this.host.setTitle2(title);
            }
        } else {
            this.host.setNavigateUpEnabled(true);
            if (!this.sharedByMeMode) {
                this.host.setTitle2(this.folderNavigator.isServerVersionAbove(href));
            } else {
                title = this.getString(R.string.fileBrowserNavigationSharedByMe);
                this.host.setTitle2(title);
            }
        }
        this.updateEmptyState(isEmpty);
        // The scroll runs only when rows exist and the controller supplied a position, and it puts
        // that row at the top edge.
        if (!isEmpty && position != null) {
            this.layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onRenameResult(String resourcePath, String resourcePath1, boolean isFolder, String newPath) {
        String text;
        // A null newPath means the rename failed. Otherwise the message names file or folder and
        // the new path shortened by ellipsize(newPath, 30, 10). The undo toast is shown in both
        // cases, and its listener receives the old path, the new path and the second path.
        if (newPath == null) {
            text = this.getString(R.string.renameFailedTitle);
        } else {
            text = String.format(this.getString(R.string.renameComplete), this.getString(isFolder ? R.string.folder : R.string.file), StringUtils.ellipsize(newPath, 30, 10));
        }
        String undoText = this.getString(R.string.undoActionButton);
        ActionToast toast = new ActionToast(hostActivity, text, 1, undoText, new ActionClickListener(this, resourcePath, newPath, resourcePath1), false);
        this.hostActivity.showToast(toast);
    }

    @Override
    public void setPathState(String href, boolean isBase) {
        // A false isBase is handled as the root: navigate-up enabled and the root folder name as
        // title. All three status layouts are hidden before the adapter is redrawn.
        boolean isRoot = !isBase;
        this.host.setNavigateUpEnabled(isRoot);
        this.emptyFolderLayout.setVisibility(View.GONE);
        this.offlineLayout.setVisibility(View.GONE);
        this.noSharedItemsLayout.setVisibility(View.GONE);
        String title = isRoot ? this.getString(R.string.root_folder_name) : href;
        this.rowAdapter.notifyDataSetChanged();
        this.host.setTitle2(title);
    }

    @Override
    public void setLoading(boolean isServerVersionAboveRootHref) {
        // The flag from the controller is stored as sharedByMeMode and is read by the next
        // showFile.
        this.sharedByMeMode = isServerVersionAboveRootHref;
    }

    @Override
    public void updateNavigation(boolean empty, boolean hasError) {
        // A reference keyed by "onChangeFolder" plus the current title is acquired before the
        // UI-thread runnable is posted, and the runnable receives the tracker.
        ReferenceTracker referenceTracker = serviceLocator.get(ReferenceTracker.class);
        referenceTracker.acquire("onChangeFolder" + settings.getTitle());
        this.getActivity().runOnUiThread(new FolderChangeRunnable(this, empty, referenceTracker, hasError));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is parked under the host activity. onActivityCreated of a later fragment
        // for the same activity takes it back instead of creating a new one.
        ObjectRegistry registry = serviceLocator.get(ObjectRegistry.class);
        registry.put(this.hostActivity, this.fileListPresenter);
    }

    @Override
    public void onInfoClick(int adapterPosition) {
        this.showItemMenu(adapterPosition);
    }

    @Override
    public void onSelectionChanged(int adapterPosition, boolean toggle) {
        // toggleSelection returns the int handed to the host as the action mask. With nothing
        // selected, only the item count is reset to 0.
        int position = this.fileListPresenter.toggleSelection(adapterPosition, toggle);
        if (this.fileListPresenter.getSelectionCount() == 0) {
            this.host.setItemCount(0);
        } else {
            this.host.setSelectionCount(this.fileListPresenter.getSelectionCount());
            this.host.updateFolderState(position, this.fileListPresenter.isFirstSelectedDeleted(), this.fileListPresenter.isFirstSelectedOffline(), toggle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // While SyncState is locked, nothing below runs. fileListPresenter, menuHandler,
        // actionHandler, selectionHandler and itemInfoActions then stay null unless something else
        // sets them.
        if (shouldSkipSetup()) return;
        // A controller left by onDestroy of an earlier instance is reused. Only when none is found
        // is a new one created.
        ObjectRegistry registry = this.serviceLocator.get(ObjectRegistry.class);
        this.fileListPresenter = (BrowserController) registry.takeForClass(this.hostActivity, BrowserController.class);
        if (this.fileListPresenter == null) {
            this.fileListPresenter = new BrowserController(this.serviceLocator, this);
        }
        // With the "" default, a fragment created without topHref passes an empty string to
        // setLastPath.
        String lastPath = getArguments().getString("topHref", "");
        if (lastPath != null) {
            this.fileListPresenter.setLastPath(lastPath);
        }
        // The folder starts loading before the create, transfer and delete presenters exist. The
        // dispatcher built last reuses the delete and transfer presenters.
        this.loadFolder(this.firstHref);
        this.menuHandler = new CreatePresenterImpl(this.serviceLocator, this);
        this.initActionHandler();
        this.initSelectionHandler();
        ItemActionHandler itemActionHandler = new ItemActionHandler(this.hostActivity, serviceLocator, this.fileListPresenter.isActive());
        this.itemInfoActions = new ItemActionDispatcher(this.serviceLocator, getContext(), this.selectionHandler, this.actionHandler, itemActionHandler);
    }

    @Override
    public void previewFile(String fileHref) {
        // The extension is lower-cased before being checked against the server's preview types,
        // and a missing extension is rejected. For example "Report.PDF" gives "pdf", which must be
        // in the list.
        String extension = StringUtils.getFileExtension(fileHref);
        UserSettings settings = this.serviceLocator.get(UserSettings.class);
        if (extension == null || !settings.getPreviewTypes().contains(extension.toLowerCase())) {
            String error = this.getString(R.string.previewTypeNotSupported);
            this.hostActivity.showErrorMessage(error);
        } else {
            Bundle args = new Bundle();
            args.putString("fileHref", fileHref);
            args.putString("serverAddress", settings.getServerAddress());
            android.support.v4.app.Fragment menu = new WebPreviewFragment();
            menu.setArguments(args);
            ObjectRegistry registry = this.serviceLocator.get(ObjectRegistry.class);
            // The current path goes into the ObjectRegistry for the host activity, and the
            // WebPreviewFragment is added on top of the browser container with a back-stack entry
            // that isBusy pops later.
            registry.put(this.hostActivity, this.folderNavigator.getCurrentPath());
            // The folder's title is kept for the back press that closes the preview.
            this.folderTitle = String.valueOf(this.hostActivity.getSupportActionBar().getTitle());
            this.host.setTitle2(StringUtils.getFileName(fileHref));
            String sameTag = WebPreviewFragment.class.getName();
            android.support.v4.app.FragmentManager fragmentManager = this.getFragmentManager();
            android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack(sameTag);
            transaction.add(R.id.fileBrowserFragment, menu, sameTag);
            // After the swipe layout is cleared, the next initSwipeRefresh looks it up again.
            swipeRefresh = null;
            transaction.commit();
        }
    }

    public void showVersion(String rootHref, String versionDate) {
        // The date is stored before loading so that item sheets opened in this folder carry it.
        this.versionDate = versionDate;
        this.loadFolder(rootHref);
    }

    public void showRenameConfirm(String resourcePath, String resourcePath2, String caption, String consentMessage) {
        // Pressing confirm hands the new name, parent and consent text to the current
        // renameHandler.
        RenameConfirmDialog menu = new RenameConfirmDialog();
        menu.setRenameListener(this.renameHandler);
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.alert_dialog_with_header);
        String currentPath = this.settings.getTitle();
        args.putString("RESOURCE_PARENT_PATH", currentPath);
        args.putString("RESOURCE_PATH", resourcePath);
        args.putString("RESOURCE_NAME", resourcePath2);
        args.putString("NEW_RESOURCE_NAME", caption);
        args.putString("RENAME_CONSENT_MESSAGE", consentMessage);
        menu.setArguments(args);
        menu.show(this.hostActivity.getFragmentManager(), AlertDialogFragment.class.getName());
    }

    @Override
    public void onItemLongClick(int position) {
        // Long presses do nothing while FolderState reports offline. Otherwise the row is
        // selected, the host gets the count, the adapter enters selection mode anchored at that
        // row, and the navigator gets the selection.
        if (settings.isOffline()) return;
        fileListPresenter.toggleSelection(position, true);
        this.host.setItemCount(fileListPresenter.getSelectionCount());
        rowAdapter.setSelectionMode(true, position);
        folderNavigator.setItems(fileListPresenter.getSelection());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the activity is a PlainActivity. Both handlers use the main looper, so
        // their delayed runnables run on the UI thread.
        hostActivity = (PlainActivity) getActivity();
        this.setHasOptionsMenu(true);
        progressHandler = new Handler(Looper.getMainLooper());
        this.refreshHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void openFileDirect(String fileHref) {
        // Passes the href to searchUsers, which starts a download of it through a
        // DownloadController.
        this.searchUsers(fileHref);
    }

    @Override
    public void onRowBound(int adapterPosition) {
        // Every row the adapter binds is reported to the controller as a scroll position.
        this.fileListPresenter.onScrolled(adapterPosition);
    }

    @Override
    public void onSearchQuery(String query) {
        // The query is opened as a child of the current folder, with the first visible row passed
        // along.
        this.fileListPresenter.openChild(query, layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public void showProgress() {
        // The toast text follows the current show-deleted flag, and the toast is built with a
        // value of 10000.
        boolean showingDeleted = this.serviceLocator.get(FolderState.class).isShowingDeleted();
        Resources resources = getContext().getResources();
        int textId = showingDeleted ? R.string.deletedFilesShown : R.string.deletedFilesHidden;
        String text = resources.getString(textId);
        new ActionToast(this.hostActivity, text, 10000).show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The current path is used only when onPause has not already set lastFolderHref. The
        // camera path is saved only while a capture is pending.
        if (this.lastFolderHref == null) {
            this.lastFolderHref = this.folderNavigator.getCurrentPath();
        }
        savedInstanceState.putString("lastFolderHref", this.lastFolderHref);
        String cameraPath = this.cameraImagePath;
        if (cameraPath != null) {
            savedInstanceState.putString("uploadFromCameraTmpFilePath", cameraPath);
        }
    }

    @Override
    public void showMessage(String text) {
        // The offline layout replaces the other two and is made clickable. An empty text uses the
        // root folder name, and the title shows only the file-name part. The spinner is stopped
        // and a pending delayed show is cancelled.
        this.offlineLayout.setVisibility(View.VISIBLE);
        this.emptyFolderLayout.setVisibility(View.GONE);
        this.noSharedItemsLayout.setVisibility(View.GONE);
        this.offlineLayout.setClickable(true);
        if (text.length() == 0) {
            text = this.getString(R.string.root_folder_name);
        }
        this.host.setTitle2(StringUtils.getFileName(text));
        Button openOfflineButton = (Button) this.offlineLayout.findViewById(R.id.open_offline_activity_button);
        openOfflineButton.setOnClickListener(new OpenOfflineClickListener(this));
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
        this.refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recording the path here is what arms the refresh in onResume.
        this.lastFolderHref = this.folderNavigator.getCurrentPath();
    }

    @Override
    public void refreshList() {
        this.host.clearTitle();
    }

    @Override
    public void openPreview(String fileHref) {
        Intent intent = new Intent(this.getContext(), PreviewActivity.class);
        intent.putExtra("href", fileHref);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation, with no saved state, skips the refresh. The null check
        // covers a controller that onActivityCreated left unset because SyncState was locked.
        if (lastFolderHref != null) {
            BrowserController controller = this.fileListPresenter;
            if (controller != null) {
                controller.refresh(false);
            }
        }
    }

    @Override
    public void showEmpty() {
        // The runnable is delayed 500 ms. hideProgress2 or showMessage arriving before then
        // removes it.
        refreshHandler.postDelayed(new ShowViewRunnable(this), 500L);
    }

    public void onMultiSelectAction(int id) {
        // An empty selection or an unknown id does nothing. The ids map to copyMultiple to
        // openItems, deleteMultiple to transferItems, leaveSharedMultiple to unmarkOffline and
        // moveMultiple to deleteItems.
        if (this.fileListPresenter.getSelection().size() == 0) return;
        switch (id) {
            case R.id.copyMultiple:
                this.itemInfoActions.openItems(this.fileListPresenter.getSelection());
                break;
            case R.id.deleteMultiple:
                this.itemInfoActions.transferItems(this.fileListPresenter.getSelection());
                break;
            case R.id.leaveSharedMultiple:
                this.itemInfoActions.unmarkOffline(this.fileListPresenter.getSelection());
                break;
            case R.id.moveMultiple:
                this.itemInfoActions.deleteItems(this.fileListPresenter.getSelection());
                break;
            case R.id.offlineMultiple:
                // The offline flag is set to the opposite of the first selected item's state and
                // applied to the whole selection.
                this.itemInfoActions.setOffline(this.fileListPresenter.getSelection(), !this.fileListPresenter.isFirstSelectedOffline());
                break;
        }
    }

    @Override
    public int getRequestCode() {
        return REQUEST_ITEM_ACTION;
    }

    @Override
    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        // Looks up through the host activity's support manager, so isBusy searches the activity's
        // container rather than this fragment's child fragments.
        return hostActivity.getSupportFragmentManager();
    }

    @Override
    public android.support.v4.app.FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public Resources getResources2() {
        return getResources();
    }

    public void setTopHref(String topHref) {
        // The call is ignored until a controller exists.
        if (this.fileListPresenter != null) {
            this.fileListPresenter.setLastPath(topHref);
        }
    }

    public void searchUsers(String fileHref) {
        DownloadController downloadController = new DownloadController(serviceLocator);
        DownloadTracker defaultTracker = new DownloadTracker(hostActivity, serviceLocator);
        TransferServiceConnection connection = new TransferServiceConnection(hostActivity);
        downloadController.startDownload(fileHref, defaultTracker, connection);
    }

    @Override
    public void onProgress() {
        // The rename progress reuses the delayed status dialog from showStatus.
        String text = this.getString(R.string.renameProgress);
        this.showStatus(text);
    }

    public void loadFolder(String folderHref) {
        // Creates the controller when none exists yet. Opening a path always leaves shared-by-me
        // mode, both here and in the navigator.
        if (fileListPresenter == null) {
            fileListPresenter = new BrowserController(serviceLocator, this);
        }
        sharedByMeMode = false;
        fileListPresenter.setListener(this);
        fileListPresenter.openPath(folderHref);
        folderNavigator.setSharedWithMeMode(false);
    }

    @Override
    public void showMenu() {
        this.hideProgress2();
    }

    @Override
    public void onOpenDocumentRequested() {
        Intent intent = createOpenDocumentIntent();
        if (intent != null) {
            startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
        }
    }

    @Override
    public void onLoadCancelled() {
        this.hideProgress2();
    }

    @Override
    public boolean isBusy() {
        android.support.v4.app.Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fileBrowserFragment);
        if (fragment instanceof FileBrowserFragment) {
            return false;
        }
        if (fragment instanceof WebPreviewFragment) {
            this.getSupportFragmentManager().popBackStack();
            this.host.setTitle2(this.folderTitle);
            return true;
        }
        return false;
    }

    @Override
    public void onCameraRequested() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The photo Uri comes from the controller and is passed as the capture output. The path is
        // remembered before the permission check so that the result handler and
        // onSaveInstanceState can find it.
        Uri uri = this.fileListPresenter.createPhotoUri();
        intent.putExtra("output", uri);
        this.cameraImagePath = uri.toString();
        if (this.externalUploader == null) {
            this.externalUploader = new StoragePermissionHandler(this);
        }
        // With permission the camera starts at once. Otherwise the same starter runs after
        // onRequestPermissionsResult grants the permission.
        if (this.externalUploader.hasPermission(cameraImagePath)) {
            new StrictModeActivityStarter(this, intent).onComplete();
        } else {
            this.externalUploader.requestPermission(cameraImagePath, new StrictModeActivityStarter(this, intent));
        }
    }

    @Override
    public void beginLoading() {
        this.showEmpty();
    }

    @Override
    public void onRefreshRequested() {
        this.showEmpty();
    }

    public void resetList() {
        // Leaves selection mode, drops the controller's selection and reinstalls the swipe
        // listener that disableRefresh removed.
        rowAdapter.setSelectionMode(false, -1);
        fileListPresenter.clearSelection();
        this.initSwipeRefresh(getView());
    }

    public void disableRefresh() {
        // initSwipeRefresh runs first so that a layout cleared by previewFile is looked up again
        // before it is disabled.
        initSwipeRefresh(getView());
        swipeRefresh.setOnRefreshListener(null);
        swipeRefresh.setEnabled(false);
    }

    public int getActionMask() {
        // A toggle at position -1 is used to get the current action mask from the controller.
        return fileListPresenter.toggleSelection(-1, true);
    }

    public boolean navigateUp() {
        return fileListPresenter.checkNavigation();
    }

    public boolean isFirstSelectedDeleted() {
        return fileListPresenter.isFirstSelectedDeleted();
    }

    public boolean isFirstSelectedOffline() {
        return fileListPresenter.isFirstSelectedOffline();
    }

    public void onNewItem() {
        // OPEN_DOCUMENT exists on Android only from API 19. Older devices, or folders whose
        // settings lack createFile, fall back to the plain new-folder dialog with no error shown.
        if (this.isKitKatOrLater() && this.settings.getSettings().createFile) {
            this.showCreateNewMenu();
        } else {
            this.showFolderDialog(CreateResult.OK, null);
        }
    }

    /**
     * Contract the host activity fulfils: it receives titles, navigate-up state, item and
     * selection counts and the folder state for the action bar, and it supplies the shared
     * navigation object that backs the list.
     */
    public interface FileBrowserHost {
        void setTitle2(String text);

        void clearTitle();

        void setNavigateUpEnabled(boolean enabled);

        void setSharedMode(boolean isForSearching);

        void updateFolderState(int actionMask, boolean firstDeleted, boolean offline, boolean selected);

        void setItemCount(int partialCount);

        FileBrowserAdapter2 getNavigationState();

        void setFolderHref(String href);

        void setSelectionCount(int count);
    }
}
