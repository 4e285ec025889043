package com.melterio.fileBrowser.folderBrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.init.AppInitializer;
import app.platform.BaseActivity;
import app.platform.ComponentRegistrar;
import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.FileBrowserFragment;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Allows the user to select the folder where a file will be stored.
 */
public class FolderBrowserActivity extends PlainActivity implements FileBrowserFragment.FileBrowserHost {

    /**
     * For launches from outside the session. isExternal is true, so the activity builds its own
     * service registry.
     */
    public static Intent createSingleIntent(Context context, String operation, String selectFolderText, int numberOfItems, String sharedTransitionName, String startHref) {
        Intent choosePathActivityIntent = new Intent(context, FolderBrowserActivity.class);
        choosePathActivityIntent.putExtra("operation", operation);
        choosePathActivityIntent.putExtra("selectFolderText", selectFolderText);
        choosePathActivityIntent.putExtra("numberOfItems", numberOfItems);
        choosePathActivityIntent.putExtra("sharedTransitionName", sharedTransitionName);
        choosePathActivityIntent.putExtra("startHref", startHref);
        choosePathActivityIntent.putExtra("isExternal", true);
        return choosePathActivityIntent;
    }

    /**
     * For a single item. Its href, name and cmdType are echoed back in the result. The "isFOlder"
     * key must stay identical to the one read during setup.
     */
    public static Intent createItemIntent(Context context, String operation, String sharedTransitionName, String startHref, boolean isFolder, String forbiddenParentFolder, String[] forbiddenChildFolders, SharedItem item, int cmdType) {
        Intent choosePathActivityIntent = new Intent(context, FolderBrowserActivity.class);
        choosePathActivityIntent.putExtra("operation", operation);
        choosePathActivityIntent.putExtra("sharedTransitionName", sharedTransitionName);
        choosePathActivityIntent.putExtra("forbiddenParentFolder", forbiddenParentFolder);
        choosePathActivityIntent.putExtra("forbiddenChildFolder", forbiddenChildFolders);
        choosePathActivityIntent.putExtra("isFOlder", isFolder);
        choosePathActivityIntent.putExtra("startHref", startHref);
        choosePathActivityIntent.putExtra("isExternal", false);
        if (item != null) {
            choosePathActivityIntent.putExtra("resultParamItemHref", item.href);
            choosePathActivityIntent.putExtra("resultParamItemName", item.token);
            choosePathActivityIntent.putExtra("resultParamCmdType", cmdType);
        }
        return choosePathActivityIntent;
    }

    /**
     * numberOfItems and cmdType are only put when items is non-null. Otherwise the readers fall
     * back to 1 and 0.
     */
    public static Intent createMultipleIntent(Context context, String operation, String sharedTransitionName, String startHref, String forbiddenParentFolder, String[] forbiddenChildFolders, SharedItem[] items, int cmdType) {
        Intent choosePathActivityIntent = new Intent(context, FolderBrowserActivity.class);
        choosePathActivityIntent.putExtra("operation", operation);

        choosePathActivityIntent.putExtra("sharedTransitionName", sharedTransitionName);
        choosePathActivityIntent.putExtra("forbiddenParentFolder", forbiddenParentFolder);
        choosePathActivityIntent.putExtra("forbiddenChildFolder", forbiddenChildFolders);
        choosePathActivityIntent.putExtra("isMultiple", true);
        choosePathActivityIntent.putExtra("startHref", startHref);
        choosePathActivityIntent.putExtra("isExternal", false);
        if (items != null) {
            choosePathActivityIntent.putExtra("numberOfItems", items.length);
            choosePathActivityIntent.putExtra("resultParamCmdType", cmdType);
        }

        return choosePathActivityIntent;
    }

    /**
     * Fragment that performs navigation through the folder tree.
     */
    FileBrowserFragment fileBrowserFragment;
    /**
     * A special link to a manager that understands when folders can or can't be selected as targets.
     */
    FolderSelectionModel selectionModel;
    /**
     * Name of the folder we are currently at.
     */
    private TextView folderNameView;
    /**
     * A button to create a new folder inside the selected folder.
     */
    private ImageView newFolderButton;
    /**
     * Our registry of services used by this activity.
     */
    private ServiceRegistry viewModel;
    /**
     * Button to select the current folder as the target location for the operation.
     */
    private Button chooseFolderButton;
    /**
     * Description for the action the user is about to perform.
     */
    private String operation;
    /**
     * Label for the button that the user can use to commit the operation.
     */
    private String selectFolderText;
    /**
     * Number of items the operation will be applied to.
     */
    private int numberOfItems;
    /**
     * Transition name for the folder name view.
     */
    private String sharedTransitionName;
    /**
     * Initial location for the folder tree.
     */
    private String startHref;
    /**
     * Href of the item the operation is applied to.
     */
    String resultItemHref;
    /**
     * Name of the item the operation is applied to.
     */
    String resultItemName;
    /**
     * Operation that will be performed on the selected location.
     */
    int resultCmdType;
    /**
     * Path to a folder that may not be chosen as the target of the operation.
     */
    private String forbiddenParentFolder;
    private String[] forbiddenChildFolders;
    private boolean isFolder;
    private boolean isExternal;

    /**
     * Disabled views are dimmed to 20% opacity, and enableView restores full opacity.
     */
    private void disableView(View view) {
        view.setEnabled(false);
        view.animate()
            .alpha(0.2f)
            .start();
    }

    private void enableView(View view) {
        view.setEnabled(true);
        view.animate()
            .alpha(1.0f)
            .start();
    }

    /**
     * A fragment already registered under this tag, e.g. after recreation, is reused instead of
     * adding a second one.
     */
    private void showFileBrowserFragment(String startHref) {
        String tag = FileBrowserFragment.class.getName();
        fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fileBrowserFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fileBrowserFragment = FileBrowserFragment.newInstance(startHref, null);
            transaction.add(R.id.fileBrowserFragment, fileBrowserFragment, tag);
            transaction.commit();
        }
    }

    /**
     * Finishes the activity, with the shared-element return transition on Lollipop and later.
     * Choose and cancel set the result before calling this.
     */
    final void finishPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
        else {
            finish();
        }
    }

    /**
     * Reads every launch extra into fields. onCreate runs this before building the model and views
     * that use them.
     */
    private void readExtras() {
        Intent callingIntent = getIntent();
        operation = callingIntent.getStringExtra("operation");
        selectFolderText = callingIntent.getStringExtra("selectFolderText");
        // Without a button label, the operation text is used.
        if (selectFolderText == null) {
            selectFolderText = operation;
        }
        numberOfItems = callingIntent.getIntExtra("numberOfItems", 1);
        sharedTransitionName = callingIntent.getStringExtra("sharedTransitionName");
        startHref = callingIntent.getStringExtra("startHref");
        forbiddenParentFolder = callingIntent.getStringExtra("forbiddenParentFolder");
        if (forbiddenParentFolder == null) {
            forbiddenParentFolder = "";
        }
        forbiddenChildFolders = callingIntent.getStringArrayExtra("forbiddenChildFolder");
        // The empty-string default puts "" into the forbidden set. isCurrentFolderForbidden then
        // treats the empty root path as forbidden.
        if (forbiddenChildFolders == null) {
            forbiddenChildFolders = new String[]{""};
        }
        isFolder = callingIntent.getBooleanExtra("isFOlder", false);
        resultItemHref = callingIntent.getStringExtra("resultParamItemHref");
        resultItemName = callingIntent.getStringExtra("resultParamItemName");
        resultCmdType = callingIntent.getIntExtra("resultParamCmdType", 0);
        isExternal = callingIntent.getBooleanExtra("isExternal", false);
        // External launches build and cache their own registry in viewModel through
        // getServiceLocator, so the return value is not needed. Others reuse the platform
        // registry.
        if (isExternal) {
            getServiceLocator();
        }
        else {
            viewModel = super.getServiceLocator();
        }
    }

    /**
     * Show a short description to the user about the action being performed
     */
    private void updateActionDescription() {
        TextView actionDescription = (TextView) findViewById(R.id.folderBrowserActionDescription);
        String actionDescriptionText;
        // Folders always get the folder wording. Files switch to the plural string when
        // numberOfItems is not 1. Parts are joined with spaces, e.g. operation, "3", then the
        // string.
        if (isFolder) {
            actionDescriptionText = operation + " " + numberOfItems + " " + getString(R.string.folderBrowserFolderTo);
        }
        else {
            String fileToStringResource;
            if (1 == numberOfItems) {
                fileToStringResource = getString(R.string.folderBrowserFileTo);
            }
            else {
                fileToStringResource = getString(R.string.folderBrowserFilesTo);
            }
            actionDescriptionText = operation + " " + numberOfItems + " " + fileToStringResource;
        }
        actionDescription.setText(actionDescriptionText);
    }

    /**
     * Configure the cancel button so user can abort the operation.
     */
    private void setupCancelButton() {
        Button cancelButton = (Button) findViewById(R.id.folderBrowserCancel);
        cancelButton.setOnClickListener(new CancelListener(this));
    }

    /**
     * Configure the choose button to apply the operation in the selected folder.
     */
    private void setupChooseButton() {
        chooseFolderButton = (Button) findViewById(R.id.folderBrowserChooseFolder);
        // Needs selectFolderText or operation in the launch extras, since toUpperCase is called on
        // the result.
        chooseFolderButton.setText(selectFolderText.toUpperCase());
        chooseFolderButton.setOnClickListener(new ChooseFolderListener(this));
    }

    /**
     * Display the name of the folder the user is currently in.
     */
    private void setupFolderName() {
        folderNameView = (TextView) findViewById(R.id.folderBrowserFolderName);
        // Transition names exist only from Lollipop. Older versions skip the shared transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            folderNameView.setTransitionName(sharedTransitionName);
        }
    }

    /**
     * Configure the new folder button to allow the user to create a folder.
     */
    private void setupNewFolderButton() {
        newFolderButton = (ImageView) findViewById(R.id.folderBrowserNewFolder);
        newFolderButton.setOnClickListener(new NewFolderListener(this));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.folderBrowserToolbar);
        toolbar.setNavigationContentDescription("up");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigateUpListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void updateFolderState(int currentLevel, boolean isAtTheMaxLevel, 
                                  boolean isRootFolder, boolean isFooterVisible) {
        //Folder browser activity have no option menu so updateFolderState is doing nothing
    }

    @Override
    public void clearTitle() {
    }

    /**
     * Called to inform if the user sees only shared folders.
     *
     * @param sharedMode True indicates that user selected to see the shared folders view.
     */
    @Override
    public void setSharedMode(boolean sharedMode) {

    }

    @Override
    public void setTitle2(String folderName) {
        // The folder name is shortened with ellipsize before display.
        folderNameView.setText(StringUtils.ellipsize(folderName, 20, 10));
    }

    /**
     * Get the controller which keeps the state of the resources being browsed.
     *
     * @return Controller managing the resources currently browsed.
     */
    @Override
    public FileBrowserAdapter2 getNavigationState() {
        return selectionModel;
    }

    /**
     * Called to indicate the currently selected folder for browsing.
     *
     * @param href The path in the web server for the selected folder.
     */
    @Override
    public void setFolderHref(String href) {
        // The new-folder button follows canCreateFolder alone. The choose button rules depend on
        // what is being placed.
        if (selectionModel.canCreateFolder()) {
            enableView(newFolderButton);
        }
        else {
            disableView(newFolderButton);
        }

        // A folder target must allow folder creation, while a file target only needs to be
        // selectable. Forbidden folders disable the button in both cases.
        if (isFolder) {
            if (!selectionModel.canCreateFolder() || selectionModel.isCurrentFolderForbidden()) {
                disableView(chooseFolderButton);
            }
            else {
                enableView(chooseFolderButton);
            }
        }
        else {
            if (!selectionModel.isFolderSelectable() || selectionModel.isCurrentFolderForbidden()) {
                disableView(chooseFolderButton);
            }
            else {
                enableView(chooseFolderButton);
            }
        }
    }

    /**
     * Called to indicate how many selected items are there in the model.
     *
     * @param selectedItemsCount the number of selected items
     */
    @Override
    public void setSelectionCount(int selectedItemsCount) {

    }

    /**
     * Called to indicate the number of items currently being browsed.
     *
     * @param totalCount How many items are managed by the model.
     */
    @Override
    public void setItemCount(int totalCount) {

    }

    /**
     * Called to enable or disable the ability to navigate in the hierarchy.
     *
     * @param canNavigateUp True means user can navigate up.
     */
    @Override
    public void setNavigateUpEnabled(boolean canNavigateUp) {
        // The negated value is passed, so the flag is set when navigating up is not possible.
        if (getSupportActionBar() != null) {
            BaseActivity.setDelegateFlag(this, !canNavigateUp);
        }
    }

    /**
     * Get our registry of data providers that will be used by this class and its sub UIs.
     */
    @Override
    public ServiceRegistry getServiceLocator() {
        // Built once and cached, so the external-launch setup and later callers share the same
        // registry.
        if (viewModel == null) {
            viewModel = new ComponentRegistrar(this).transform(super.getServiceLocator());
        }
        return viewModel;
    }

    @Override
    protected void lockSession() {
        // Only external launches initialize components, using the registry built during setup.
        if (!isExternal) {
            return;
        }
        AppInitializer lockUnit = new AppInitializer();
        lockUnit.initComponents(this, viewModel);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back press first
        if (!fileBrowserFragment.navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.currentTimeMillis();
        // Initialized the window for the content
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_browser_activity);

        // Extras must be read first: the model below needs the forbidden paths, and the views need
        // the labels and counts.
        readExtras();

        // Setup folder browsing model.
        selectionModel = new FolderSelectionModel(this, getServiceLocator(), forbiddenParentFolder, forbiddenChildFolders);

        // Add the controllers that will fetch and display the data
        setupNewFolderButton();
        setupCancelButton();
        setupFolderName();
        updateActionDescription();
        setupChooseButton();
        setupToolbar();
        showFileBrowserFragment(startHref);
    }
}
