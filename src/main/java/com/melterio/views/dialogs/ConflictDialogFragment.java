package com.melterio.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.action.transfer.TransferAction.TransferMode;
import app.browse.BrowseQuery.BrowseEntry;
import app.session.ConflictInfo;
import app.session.StringUtils;

import com.melterio.previousVersions.VersionActions;
import com.melterio.views.LayoutDialog;

import java.text.SimpleDateFormat;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Dialog shown when a restored version's name conflicts with an existing file or folder,
 * offering to replace it or keep both.
 * Works together with the {@link com.melterio.previousVersions.VersionActions} class.
 */
public class ConflictDialogFragment extends LayoutDialog {

    /**
     * Package-private so the click listeners can read these fields.
     */
    VersionActions versionsManager;

    private String fileName;
    private String displayName;
    private String modifiedDate;

    TransferMode callback;
    ConflictInfo fileInfo;

    /**
     * Binds the click listeners for the dialog's buttons.
     */
    private void bindClickListeners(View layout){
        // Both listeners pass this fragment's callback and fileInfo to versionsManager.
        layout.findViewById(R.id.renameLayout).setOnClickListener(new RenameClickListener(this));
        layout.findViewById(R.id.replaceLayout).setOnClickListener(new ReplaceClickListener(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // setEntry and setCallbackAndInfo must be called first; a null fileInfo or fileName fails
        // here.
        View layout = getLayoutView();

        String titleFormat = getString(R.string.nameConflictHeaderTitle);
        // Long names are shortened so the header stays readable.
        String ellipsizedName = StringUtils.ellipsize(fileName, 30, 10);
        String typeName = getString(fileInfo.getSource().isPublic ? R.string.folder : R.string.file);
        String valueOfFormat = String.format(titleFormat, typeName, ellipsizedName);
        TextView headerTitleView = (TextView) layout.findViewById(R.id.headerText);
        headerTitleView.setText(valueOfFormat);
        String replaceString = String.format(getString(R.string.restoreVersionReplaceDescription),
                StringUtils.ellipsize(modifiedDate, 30, 10));
        TextView replaceDescView = (TextView) layout.findViewById(R.id.replaceDescription);
        replaceDescView.setText(replaceString);
        String keepBothString = getString(R.string.restoreVersionKeepBothDescription);
        // Read from fileInfo each time the view is built.
        displayName = fileInfo.newSuggestedName;
        keepBothString = String.format(keepBothString, displayName);
        TextView keepDescView = (TextView)layout.findViewById(R.id.keepBothDescription);
        keepDescView.setText(keepBothString);


        // Set the listeners
        bindClickListeners(layout);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sets the action and conflict data passed on to the versions manager.
     * @param callback The action to perform
     * @param fileInfo Wrapper object with metadata on said file
     */
    public void setCallbackAndInfo(TransferMode callback, ConflictInfo fileInfo) {
        // Neither value is checked here; the listeners use whatever was set last, including null.
        this.callback = callback;
        this.fileInfo = fileInfo;
    }

    public void setVersionsManager(VersionActions versionsManager) {
        // Must be set before either button is clicked.
        this.versionsManager = versionsManager;
    }

    /**
     * Sets the entry data
     * @param fileName The file's name
     * @param savedEntry The entry represented by the conflicting file
     */
    public void setEntry(String fileName, BrowseEntry savedEntry){
        this.fileName = fileName;
        this.modifiedDate = savedEntry.thumbnail != null ? savedEntry.thumbnail : new SimpleDateFormat("MMM dd yyyy hh:mm a").format(savedEntry.size);
    }
}
