/*
 * Manages who an item is shared with: it reads the SharedItem from the launching intent, lists its
 * collaborators and offers a user or group search to invite more. onCreate binds the views. The
 * first onResume builds the ShareManager presenter, both adapters and the CollaborationViewImpl,
 * then wires the helper listeners, which reach back into the package-private fields. showSearch
 * and hideSearch enter and leave search mode by swapping the RecyclerView between the
 * collaborators adapter and the search adapter and attaching or detaching the debounce watcher.
 * Back handling first closes an open edit fragment, then search, then hands over to the presenter.
 */
package com.melterio.collaboration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.sync.SyncOp;
import app.session.SharedItem;
import app.transport.Requester;
import app.usecase.api.model.PrincipalType;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;

import java.lang.ref.WeakReference;

import pt.ptempresas.android.dvirtual360.R;

public class CollaborationActivity extends PlainActivity implements CollaboratorEditFragment.CollaboratorEditListener {

    private SharedItem item;
    String ownerId;
    private String itemId;
    private String itemTitle;
    CollaborationListener presenter;
    private RecyclerView sharedWithList;
    private CollaboratorsAdapter searchAdapter;
    private Button addByMailButton;
    /**
     * Created on the first onResume; SearchTextWatcher posts delayed searches on it.
     */
    Handler searchHandler;
    EditText searchText;
    private boolean searching;
    ImageView clearButton;
    private ImageView sendButton;
    /**
     * Set by SearchTabListener and defaulted to USERS in onResume; it is sent with every query.
     */
    PrincipalType searchType;
    private TextWatcher searchWatcher;
    private LinearLayout searchLayout;
    private ProgressBar progressBar;
    CollaborationViewImpl searchController;
    CollaborationAdapter adapter;
    /**
     * Set by EditorActionListener on Done so the next focus loss keeps search open;
     * SearchFocusListener resets it.
     */
    boolean ignoreFocusLoss = false;
    boolean passAlongParent;
    /**
     * True from onSaveInstanceState until the next onResume; closeScreen does nothing while it is
     * set.
     */
    private boolean stateSaved = false;

    /**
     * The extra keys match those read in onCreate, and the item must survive as a Serializable
     * extra because onCreate reads it with getSerializableExtra.
     */
    public static Intent newIntent(PlainActivity activity, SharedItem item, boolean passAlongParent) {
        Intent intent = new Intent(activity, CollaborationActivity.class);
        intent.putExtra("itemInfo", item);
        intent.putExtra("add_share_listener", passAlongParent);
        return intent;
    }

    /**
     * Missing views are skipped, so an id absent from the layout causes no error.
     */
    private void setViewVisible(int id, boolean state) {
        int visibility = state ? View.VISIBLE : View.GONE;
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private View.OnFocusChangeListener createFocusListener() {
        return new SearchFocusListener(this);
    }

    private TextWatcher createTextWatcher() {
        return new SearchTextWatcher(this);
    }

    /**
     * Each show method below calls this first, so only the panel it then reveals is left visible.
     */
    private void hideSearchViews() {
        setViewVisible(R.id.no_match_layout, false);
        setViewVisible(R.id.shared_with_recycler_view, false);
        setViewVisible(R.id.collaborator_email_layout, false);
    }

    @Override
    public void onRemoveCollaborator(final ShareItem item) {
        presenter.onCollaboratorSelected(item);
    }

    @Override
    public void onResendInvitation(ShareDetail share) {
        presenter.onCollaboratorAdded(share);
    }

    private void setupTabs() {
        // Tab order matters: position 0 is users and position 1 is groups, as SearchTabListener
        // reads them.
        TabLayout mSlidingTabLayout = (TabLayout) findViewById(R.id.searchTabs);
        TabLayout.Tab tabUser = mSlidingTabLayout.newTab();
        tabUser.setText(R.string.search_users);
        mSlidingTabLayout.addTab(tabUser);
        tabUser = mSlidingTabLayout.newTab();
        tabUser.setText(R.string.search_groups);
        mSlidingTabLayout.addTab(tabUser);
        mSlidingTabLayout.setOnTabSelectedListener(new SearchTabListener(this));
    }

    /**
     * Guards against stacking a second edit fragment. It is set in showCollaborationFrame and
     * cleared only by onBackPressed.
     */
    private boolean pickerOpen;
    private CollaboratorEditFragment pickerFragment;

    public void showCollaborationFrame(ShareDetail share, ShareItem shareItem, boolean shouldAdd) {
        if (pickerOpen) {
            return;
        }

        pickerOpen = true;
        // The single fragment instance created in onCreate gets new arguments before each replace.
        pickerFragment.createArguments(share, shareItem, item.settings, presenter, shouldAdd);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.collaboration_frame, pickerFragment);
        transaction.commit();
    }

    @Override
    public void onEditFinished() {
        presenter.onRefresh();
    }

    @Override
    public void onCollaboratorUpdated(ShareItem shareItem) {
        presenter.onCollaboratorClicked(shareItem);
    }

    @Override
    public void onEditFailed(String itemId) {
        // Syncs only this item's path; FinishCallback then finishes the activity once the
        // requester returns a result.
        Requester requester = getServiceLocator().get(Requester.class);
        SyncOp.SyncParams syncParams = new SyncOp.SyncParams();
        syncParams.paths = new String[]{itemId};
        requester.execute(syncParams, getServiceLocator(), new FinishCallback(this));
    }

    /**
     * force makes the query run even with empty text. A tab tap with an empty field calls
     * showSearch(false), which clears the results and stops before querying; with the text "ann"
     * the query runs at once.
     */
    public void showSearch(boolean force) {
        findViewById(R.id.searchTextFrame).setVisibility(View.VISIBLE);
        Resources resources = getResources();
        int margin = (int)resources.getDimension(R.dimen.collaboration_list_margin);
        // Top padding from the margin dimension makes room for the search frame.
        findViewById(R.id.collaborationListFrame).setPadding(0, margin, 0, 0);
        searchText.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        if (Build.VERSION.SDK_INT >= 21) {
            searchLayout.setElevation(1.0f);
            findViewById(R.id.searchTextFrame).setElevation(1.0f);
        }
        searching = true;

        // The watcher is attached only while searching and removed in hideSearch, so typing
        // outside search schedules no query.
        searchText.addTextChangedListener(searchWatcher);
        sharedWithList.setAdapter(searchAdapter);
        searchController.onClear();
        if (!force && searchText.getText().toString().length() <= 0) {
            return;
        }
        presenter.onInviteSent(searchText.getText().toString(), searchType, ownerId);
    }

    /**
     * Calls the superclass back handling directly, skipping the steps in onBackPressed, and only
     * while state is not saved.
     */
    public void closeScreen() {
        if (stateSaved) {
            return;
        }

        super.onBackPressed();
    }

    public void enableSendButton()
    {
        sendButton.setAlpha(1.0f);
    }

    @Override
    public void onBackPressed() {
        // An open edit fragment is closed first, then search mode, and only then does the
        // presenter handle leaving.
        if (pickerOpen) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(pickerFragment);
            transaction.commit();
            // Rows are rebuilt once the fragment is removed, and pickerOpen is reset so
            // showCollaborationFrame can open it again.
            adapter.rebuildRows();
            pickerOpen = false;
        } else if (searching) {
            hideSearch();
        } else {
            presenter.onLoadingDone();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collaboration_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.collaborationToolbar);
        setSupportActionBar(toolbar);

        BaseActivity.setDelegateFlag(this, true);
        // The activity expects the extras set by newIntent; a missing itemInfo leaves item null,
        // and the next line throws.
        item = (SharedItem)getIntent().getSerializableExtra("itemInfo");
        // The displayed title is the item's token shortened by StringUtils.ellipsize; itemId and
        // ownerId come from the same item.
        itemTitle = app.session.StringUtils.ellipsize(item.token, 23, 10);
        itemId = item.href;
        ownerId = item.recipient.ownerUid;

        TextView shareItem = (TextView)findViewById(R.id.itemName);
        shareItem.setText(itemTitle);

        setupTabs();
        searchText = (EditText)findViewById(R.id.searchCollaborator);
        progressBar = (ProgressBar)findViewById(R.id.collaborationProgressBar);
        addByMailButton = (Button) findViewById(R.id.add_by_mail_btn);
        searchLayout = (LinearLayout) findViewById(R.id.search_collaborator_layout);
        sharedWithList = (RecyclerView)findViewById(R.id.shared_with_recycler_view);
        sharedWithList.setHasFixedSize(true);
        sharedWithList.setLayoutManager(new LinearLayoutManager(this));
        // Created once here and reused for every opening of the edit frame.
        pickerFragment = new CollaboratorEditFragment();
        passAlongParent = getIntent().getBooleanExtra("add_share_listener", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        switch ((itemSelected.getItemId())) {
            // Home goes through onBackPressed so it behaves like the back key; the send item is
            // consumed with no action here.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.sendInvitation:
                return true;
            default:
                return super.onOptionsItemSelected(itemSelected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so closeScreen works again after a save.
        stateSaved = false;

        // The setup below runs only on the first resume of this instance; later resumes only reset
        // stateSaved.
        if (presenter != null) {
            return;
        }

        searchHandler = new Handler();
        // The presenter is built first because both adapters and the view implementation take it;
        // the view is handed over as a weak reference.
        presenter = new ShareManager(getServiceLocator(), item);
        searchAdapter = new CollaboratorsAdapter(getServiceLocator(), presenter);
        adapter = new CollaborationAdapter(getServiceLocator(), presenter, this, item);
        sharedWithList.setAdapter(adapter);
        searchController = new CollaborationViewImpl(this, adapter, searchAdapter, progressBar, itemTitle);
        presenter.setView(new WeakReference<CollaborationView>(searchController));
        clearButton = (ImageView)findViewById(R.id.clearSearch);
        sendButton = (ImageView)findViewById(R.id.sendInvitation);
        // Send starts at half opacity; enableSendButton sets it back to full.
        sendButton.setAlpha(0.5f);

        presenter.onEmailEntered(itemId);
        // Listeners are wired after the fields they read exist, since each helper reads them from
        // this activity.
        searchText.setOnFocusChangeListener(createFocusListener());
        searchText.setOnEditorActionListener(createEditorActionListener());
        searchWatcher = createTextWatcher();
        // Search starts closed with user search, matching tab 0, and the shared list is shown
        // last.
        searching = false;
        searchType = PrincipalType.USERS;
        clearButton.setOnClickListener(new ClearSearchListener(this));
        addByMailButton.setOnClickListener(new AddByMailListener(this));
        sendButton.setOnClickListener(new SendInvitationListener(this));
        showSharedList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void hideSearch() {
        if (Build.VERSION.SDK_INT >= 21) {
            searchLayout.setElevation(0.0f);
        }
        searching = false;
        // The watcher is removed before the text is cleared, so emptying the field schedules no
        // delayed search.
        searchText.removeTextChangedListener(searchWatcher);
        // Null results clear the search list before the collaborators adapter is restored below.
        searchController.onCollaboratorsLoaded(null, false);
        searchText.setText("");
        clearButton.setVisibility(View.GONE);
        hideKeyboard();
        searchText.clearFocus();
        findViewById(R.id.searchTextFrame).setVisibility(View.GONE);
        findViewById(R.id.collaborationListFrame).setPadding(0, 0, 0, 0);
        sharedWithList.setAdapter(adapter);
    }

    public CollaborationListener getPresenter() {
        return presenter;
    }

    public TextView.OnEditorActionListener createEditorActionListener() {
        return new EditorActionListener(this);
    }

    public void showEmailLayout() {
        hideSearchViews();
        setViewVisible(R.id.collaborator_email_layout, true);
    }

    public void showNoMatch() {
        ImageView imageView = (ImageView) findViewById(R.id.no_match_img);
        // The no-match image stays hidden while its layout is shown.
        imageView.setVisibility(View.GONE);
        hideSearchViews();
        setViewVisible(R.id.no_match_layout, true);
    }

    public void showSharedList() {
        hideSearchViews();
        setViewVisible(R.id.shared_with_recycler_view, true);
    }
}
