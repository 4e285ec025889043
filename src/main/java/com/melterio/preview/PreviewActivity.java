/*
 * Full-screen viewer that pages through file previews in a ViewPager and shows per-file actions in
 * a toolbar and a bottom bar. onCreate resolves the starting href, reuses or creates a
 * PreviewLoader, and asks it for the page list, which comes back through onPreviewListReady.
 * currentHref is the shared state: click listeners, PreviewPageListener and DeleteSuccessListener
 * read or rewrite it. Each setup method looks the item up by currentHref in FolderState to decide
 * which buttons show. Across a recreation, currentHref goes through the saved state, and onDestroy
 * parks the loader in ObjectRegistry for onCreate to take back.
 */
package com.melterio.preview;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

import app.platform.BaseActivity;
import app.platform.ObjectRegistry;
import app.platform.PlainActivity;
import app.refcount.ReferenceTracker;
import app.request.RequestHandler;
import app.session.ApiException;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Cache;
import com.melterio.fileBrowser.delete.DeleteDialogHost;
import com.melterio.fileBrowser.delete.DeleteDialogs;
import com.melterio.fileBrowser.delete.DeletePresenter;
import com.melterio.fileBrowser.delete.DeleteViewImpl;
import com.melterio.fileBrowser.itemInfo.ItemActionHandler;
import com.melterio.fileBrowser.itemInfo.ItemInfoTag;

import pt.ptempresas.android.dvirtual360.R;

public class PreviewActivity extends PlainActivity implements PreviewLoader.ListCallback, TapGestureListener.OnTapListener, ItemInfoTag {

    ServiceRegistry serviceLocator;
    PreviewViewPager pager;
    PreviewPagerAdapter pagerAdapter;

    /**
     * Href of the page currently shown. It is the key for every FolderState lookup and the target
     * of the delete, open-in, undelete and info actions.
     */
    String currentHref;
    ItemActionHandler itemInfo;
    private Toolbar toolbar;
    private LinearLayout bottomBar;
    /**
     * Starts true because the bars are on screen after layout; toggleBars flips it.
     */
    private boolean barsVisible = true;
    private PreviewLoader previewLoader;


    /**
     * The same GestureDetector goes to both the pager and the touch listener. Taps reach onTap
     * through TapGestureListener, and onTap toggles the bars.
     */
    private void setupPager(final PreviewViewPager pager) {
        GestureDetector gestureDetector = new GestureDetector(this, new TapGestureListener(this));
        pager.setGestureDetector(gestureDetector);
        pager.setOnTouchListener(new PreviewTouchListener(this, gestureDetector));
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PreviewPageListener(this));
    }

    /**
     * The title is the URL-decoded last path segment. String.split drops trailing empty strings,
     * so "/docs/" gives "docs". The action bar must already be set by setupToolbar.
     */
    void showFileTitle(String href) {
        String s[] = href.split("/");
        String title = StringUtils.urlDecode(s[s.length - 1]);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sets link and delete visibility from the offline flag and the item's access, then lets
     * setupLinkButton hide the link again when sharing isn't allowed. As a result the link shows
     * only when online, with sharing enabled, on an item that isn't deleted.
     */
    void updateActionVisibility(boolean offline) {
        FolderState items = serviceLocator.get(FolderState.class);
        SharedItem item = items.findByName(currentHref);
        // A missing item counts as read-only, so its delete button is hidden.
        boolean isReadOnly = item == null ||
                (item.access == SharedItem.Access.ReadOnly || item.access == SharedItem.Access.PreviewOnly);

        bottomBar.findViewById(R.id.previewLink).setVisibility(offline ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(R.id.previewDelete).setVisibility(offline || isReadOnly ? View.GONE : View.VISIBLE);
        setupLinkButton();
    }

    /**
     * Files opened from the offline list have their network actions hidden, as with no network.
     */
    boolean isOffline() {
        return getIntent().getBooleanExtra("available_offline_activity", false) || !isNetworkAvailable();
    }

    /**
     * Called from onCreate and again on every page change, so the icon and listener always belong
     * to the item now shown.
     */
    void setupDeleteButton() {
        FolderState items = serviceLocator.get(FolderState.class);
        SharedItem item = items.findByName(currentHref);
        ImageButton buttonDelete = (ImageButton) findViewById(R.id.previewDelete);
        // Read-only and preview-only items, and a missing one, lose the button entirely instead of
        // getting a listener.
        if (buttonDelete != null && (item == null || item.access == SharedItem.Access.ReadOnly || item.access == SharedItem.Access.PreviewOnly)){
            buttonDelete.setVisibility(View.GONE);
            return;
        }
        // Deleted items reuse the delete button as a versions button with a different icon.
        if (item.isDeleted && buttonDelete != null) {
            buttonDelete.setImageResource(R.drawable.versions_white);
            buttonDelete.setOnClickListener(new VersionsClickListener(this, item));
        } else if (buttonDelete != null) {
            buttonDelete.setImageResource(R.drawable.preview_delete);
            buttonDelete.setOnClickListener(new DeleteClickListener(this));
        }
    }

    private void setupOpenInButton() {
        ImageButton button = (ImageButton) findViewById(R.id.previewOpenIn);
        if (button != null) button.setOnClickListener(new OpenInClickListener(this));
    }

    private void setupLinkButton() {
        ImageButton button = (ImageButton) findViewById(R.id.previewLink);
        FolderState items = serviceLocator.get(FolderState.class);
        SharedItem file = items.findByName(currentHref);
        // Link sharing must be enabled and the item must not be deleted; otherwise the button
        // stays hidden.
        if (file == null || !file.settings.createPublicLink || file.isDeleted) {
            button.setVisibility(View.GONE);
            return;
        }
        if (button != null) {
            // Run again on each page change (PreviewPageListener), so the listener holds the item
            // shown.
            button.setOnClickListener(new LinkClickListener(this, file));
        }
    }

    private void setupToolbar() {
        toolbar.setNavigationContentDescription("up");
        setSupportActionBar(toolbar);
        BaseActivity.setDelegateFlag(this, true);
    }

    /**
     * Shown only for deleted items and not for read-only or preview-only access.
     */
    void setupUndeleteButton() {
        FolderState items = serviceLocator.get(FolderState.class);
        SharedItem item = items.findByName(currentHref);
        if (item == null || !item.isDeleted) {
            findViewById(R.id.previewUndelete).setVisibility(View.GONE);
            return;
        }

        // The dialog and presenter are built before the access check below. Their no-op success
        // listener means a restore doesn't touch the pager.
        DeleteDialogHost dialogHost = new DeleteDialogs(this);
        dialogHost.setSuccessListener(new NoOpCompletionListener(this));
        DeletePresenter undeleteDialog = new DeletePresenter(getServiceLocator(), new DeleteViewImpl(dialogHost), new RequestHandler());

        ImageButton btnUndelete = (ImageButton) findViewById(R.id.previewUndelete);
        if (btnUndelete != null && (item.access == SharedItem.Access.ReadOnly || item.access == SharedItem.Access.PreviewOnly)){
            btnUndelete.setVisibility(View.GONE);
            return;
        }
        if (btnUndelete != null) {
            btnUndelete.setVisibility(View.VISIBLE);
            btnUndelete.setOnClickListener(new UndeleteClickListener(this, undeleteDialog));
        }
    }

    /**
     * Hiding slides the toolbar up and the bottom bar down by the toolbar's bottom coordinate,
     * accelerating out. Showing returns both to 0, decelerating in. For example, a toolbar bottom
     * of 168 px moves them to -168 and +168. The flag flips as soon as the animations start, so a
     * tap mid-animation reverses them.
     */
    private void toggleBars() {
        if (barsVisible) {
            toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            bottomBar.animate().translationY(toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } else {
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            bottomBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        }
        barsVisible = !barsVisible;
    }

    public void showError2(ApiException.ErrorCode errorCode, String message) {
        showError(errorCode, message);
    }

    /**
     * The data is set and the adapter notified before setCurrentItem, so the pager already holds
     * the pages when it moves to currentItem. loadPreviewList calls this synchronously during
     * onCreate.
     */
    @Override
    public void onPreviewListReady(List<PreviewLoader.PreviewType> types, List<String> items, int currentItem) {
        pagerAdapter.setData(types, items);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentItem);
    }

    @Override
    protected void onOnlineStateChanged(boolean offline) {
        updateActionVisibility(offline);
    }

    @Override
    public void onTap() {
        toggleBars();
    }

    public PreviewLoader getPreviewLoader() {
        return previewLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        serviceLocator = getServiceLocator();
        toolbar = (Toolbar) findViewById(R.id.previewToolbar);
        setupToolbar();
        bottomBar = (LinearLayout) findViewById(R.id.previewBottomBar);
        itemInfo = new ItemActionHandler(this, serviceLocator, false);
        pager = (PreviewViewPager) findViewById(R.id.previewPagerView);
        setupPager(pager);

        // A non-null state means the activity is being recreated: currentHref comes back from
        // onSaveInstanceState, and the loader parked by onDestroy is taken back. A fresh start
        // instead reads the href from the intent and clears the Cache, which loadPreview checks
        // first.
        if (savedInstanceState != null) {
            currentHref = savedInstanceState.getString("currentHref");
            ObjectRegistry registry = serviceLocator.get(ObjectRegistry.class);
            previewLoader = (PreviewLoader) registry.takeForClass(this, PreviewLoader.class);
        } else {
            currentHref = getIntent().getStringExtra("href");
            Cache cache = serviceLocator.get(Cache.class);
            cache.clear();
        }
        if (previewLoader == null) previewLoader = new PreviewLoader(serviceLocator);
        FolderState items = serviceLocator.get(FolderState.class);
        SharedItem currentFile = items.findByName(currentHref);
        // With no FolderState entry there is nothing to page through. An error is shown, and the
        // list, buttons and title are skipped.
        if (currentFile == null) {
            showError2(ApiException.ErrorCode.FILE_NOT_FOUND, "");
            return;
        }

        previewLoader.loadPreviewList(currentHref, this);
        setupOpenInButton();
        setupDeleteButton();
        setupLinkButton();
        setupUndeleteButton();
        // When the file was opened from the offline list or there is no network, the link and
        // delete actions are hidden up front.
        if (isOffline()) updateActionVisibility(true);
        showFileTitle(currentHref);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    /**
     * When the activity is not finishing, the loader and its pending loads are stored in
     * ObjectRegistry under this activity, so the next onCreate can take them back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            ObjectRegistry objectRegistry = serviceLocator.get(ObjectRegistry.class);
            objectRegistry.put(this, previewLoader);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // The details screen opens at the current file's position in FolderState, found by its
            // href.
            case R.id.action_info:
                FolderState folderState = serviceLocator.get(FolderState.class);
                int adapterCursor = folderState.indexOf(currentHref);
                itemInfo.openDetails(adapterCursor);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the reference named "PreviewActivity" each time the activity resumes.
        ReferenceTracker tracker = getServiceLocator().get(ReferenceTracker.class);
        tracker.release("PreviewActivity");
    }

    /**
     * Read back in onCreate when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentHref", currentHref);
    }
}
