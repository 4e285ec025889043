/*
 * Shows a details screen for one folder entry. onCreate looks the item up by index in the shared
 * folder state, but a serialized item passed in the intent takes its place; if neither gives an
 * item, the activity finishes at once. Otherwise it takes the parent path from the item's href and
 * sets up the toolbar, whose title depends on isPublic. It then fills the header, the last-action
 * block, the parent folder name and the size row.
 */
package com.melterio.fileBrowser.itemInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.TimeFormatter;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.FileBrowserModel;

import pt.ptempresas.android.dvirtual360.R;

public class FileDetailsActivity extends PlainActivity {
    private FileBrowserAdapter2 iconResolver;
    private ServiceRegistry serviceLocator;
    private SharedItem item;
    private String path;
    private Toolbar toolbar;

    /**
     * Puts only the index in the intent. Callers may add a serialized item under
     * extra_offline_item, which onCreate uses instead of the index.
     */
    public static Intent createIntent(Context context, int i) {
        Intent intent = new Intent(context, FileDetailsActivity.class);
        intent.putExtra("itemIndex", i);
        return intent;

    }

    /**
     * Only the exact strings Modify and Create get a label. Any other value, including null,
     * returns an empty string, and bindViews then hides the last-action block.
     */
    private String getActionLabel(SharedItem item3) {
        int actionLabelID;
        if ("Modify".equals(item3.lastAction)) {
            actionLabelID = R.string.modifiedBy;
        } else if ("Create".equals(item3.lastAction)) {
            actionLabelID = R.string.createdBy;
        } else {
            return "";
        }
        return getString(actionLabelID);
    }

    // Initials from the first two words of the user name.
    private String userInitials() {
        // Trims the name and splits it on runs of spaces, so "alpha  beta gamma" gives "AB". A
        // single word gives an empty string.
        String[] strArr = item.lastActionUser.trim().split(" +");
        return strArr.length >= 2 ? (strArr[0].substring(0, 1).toUpperCase() + strArr[1].substring(0, 1).toUpperCase()) : "";
    }

    // Decoded name of the parent folder, or the root folder label.
    private String parentFolderName() {
        // split drops trailing empty strings, so "/" gives an empty array and an empty result. An
        // empty path gives one empty segment, so the root label is shown.
        String[] strArr = path.split("/");
        if (strArr.length <= 0) {
            return "";
        }
        String str = strArr[strArr.length - 1];
        return str.length() > 0 ? StringUtils.urlDecode(str) : getResources().getString(R.string.root_folder_name);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.headerToolbar);
        setSupportActionBar(toolbar);
        BaseActivity.setDelegateFlag(this, true);
        setHeaderTitle();
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    private void bindViews() {
        ((ImageView) findViewById(R.id.headerIcon)).setImageResource(FileBrowserAdapter2.iconResourceFor(this, item));
        ((TextView) findViewById(R.id.headerName)).setText(item.token);
        // An empty label hides both the action details and their separator, so no user, date or
        // avatar is shown.
        String actionLabel = getActionLabel(item);
        if (actionLabel.length() > 0) {
            ((TextView) findViewById(R.id.lastAction)).setText(actionLabel);
            ((TextView) findViewById(R.id.dudeName)).setText(item.lastActionUser);
            TimeFormatter timeFormatter = serviceLocator.get(TimeFormatter.class);
            ((TextView) findViewById(R.id.actionDate)).setText(timeFormatter.format(item.lastModified.getTime()));
            ((TextView) findViewById(R.id.dudeAvatar)).setText(userInitials());
        } else {
            findViewById(R.id.lastActionDetails).setVisibility(View.GONE);
            findViewById(R.id.lastActionSeperator).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.parentFolder)).setText(parentFolderName());
        // isPublic also picks the folder header in setHeaderTitle. Such entries get no size row;
        // all others show expiresAt formatted by formatSizeLocalized.
        if (item.isPublic) {
            findViewById(R.id.sizeTitle).setVisibility(View.GONE);
            findViewById(R.id.size).setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.size)).setText(FileBrowserModel.formatSizeLocalized(item.expiresAt, this));
    }

    private void setHeaderTitle() {
        android.support.v7.app.ActionBar Z;
        int headerTitleID;
        if (item.isPublic) {
            Z = getSupportActionBar();
            headerTitleID = R.string.folderDetailsHeader;
        } else {
            Z = getSupportActionBar();
            headerTitleID = R.string.fileDetailsHeader;
        }
        Z.setTitle(headerTitleID);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.file_details_activity);
        Intent intent = getIntent();
        // -1 marks an intent that carries no index.
        int intExtra = intent.getIntExtra("itemIndex", -1);
        serviceLocator = getServiceLocator();
        FolderState folderState = serviceLocator.get(FolderState.class);
        iconResolver = new FileBrowserAdapter2(this, serviceLocator);
        item = folderState.getItem(intExtra);
        SharedItem serializableExtra = (SharedItem) intent.getSerializableExtra("extra_offline_item");
        if (serializableExtra != null) {
            item = serializableExtra;
        }
        // Finishing here, before setupToolbar and bindViews, keeps both from reading a null item.
        if (item == null) {
            finish();
            return;
        }
        // Must be set before bindViews, because parentFolderName splits it.
        path = StringUtils.getParentFolderName(item.href);
        setupToolbar();
        bindViews();
    }
}
