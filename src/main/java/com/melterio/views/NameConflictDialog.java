/*
 * Shows a bottom sheet telling the user that a transferred item's name already exists at the
 * destination, with rename, replace and skip rows. setConflict and the other setters must run
 * before the view is created, because onCreateView builds every text from conflictInfo. Each row
 * and the apply-to-all checkbox get a listener that receives this dialog, so the stored resolver,
 * listener, pending items and flags are shared with those listeners. The texts are written into
 * the view LayoutDialog inflated, not into one from the inflater passed in.
 */
package com.melterio.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.action.transfer.TransferAction.TransferMode;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.StringUtils;
import com.melterio.fileBrowser.copymove.TransferListener;

import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

/**
 *         This dialog notifies the user that an item with the same name from the source path, already exist in the destination path. It also presents three possible ways of handling the conflict:
 *         Rename; Replace; Skip
 */
public class NameConflictDialog extends LayoutDialog {
    List<FilePaths> pendingItems;
    TransferListener fileOperationListener;
    TransferMode conflictResolver;
    ConflictInfo conflictInfo;
    boolean showMultipleActions;
    boolean applyToAll;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A Dialog holds one show listener, so this replaces the BottomSheetShowListener that
        // LayoutDialog.setupDialog registered.
        getDialog().setOnShowListener(new SheetShowListener(this));
        View view = getLayoutView();
        String headerFormat = getString(R.string.nameConflictHeaderTitle);
        // The source's isPublic flag chooses between the folder and file words, and the name is
        // shortened by StringUtils.ellipsize before it is formatted.
        String item = conflictInfo.getSource().isPublic ? getString(R.string.folder) : getString(R.string.file);
        String name = conflictInfo.getSource().token;
        name = StringUtils.ellipsize(name, 30, 10);
        // {folder file, filename}
        String headerText = String.format(headerFormat, item, name);
        ((TextView) view.findViewById(R.id.headerText)).setText(headerText);

        String renameFormat = getString(R.string.nameConflictRenameDescription);
        String renameDescription = conflictInfo.getTarget().isPublic ? getString(R.string.folder) : getString(R.string.file);
        String newName = conflictInfo.newSuggestedName;
        newName = StringUtils.ellipsize(newName, 30, 10);
        renameDescription = String.format(renameFormat, renameDescription, newName);
        ((TextView) view.findViewById(R.id.renameDescription)).setText(renameDescription);

        // A public target hides the whole replace row, leaving only rename and skip visible.
        if (conflictInfo.getTarget().isPublic) {
            view.findViewById(R.id.replaceLayout).setVisibility(View.GONE);
        } else {
            String replaceFormat = getString(R.string.nameConflictReplaceDescription);
            // Inside this branch isPublic is false, so this always yields the file word.
            String replaceDescription = conflictInfo.getTarget().isPublic ? getString(R.string.folder) : getString(R.string.file);
            replaceDescription = String.format(replaceFormat, replaceDescription);
            ((TextView) view.findViewById(R.id.replaceDescription)).setText(replaceDescription);
        }

        String skipFormat = getString(R.string.nameConflictSkipDescription);
        String skipDescription = conflictInfo.getTarget().isPublic ? getString(R.string.folder) : getString(R.string.file);
        skipDescription = String.format(skipFormat, skipDescription);
        ((TextView) view.findViewById(R.id.skipDescription)).setText(skipDescription);

        // totalFiles is a string; parseInt throws on non-numeric text, and only a value above 1,
        // such as "2", reveals the apply-to-all area.
        showMultipleActions = Integer.parseInt(conflictInfo.totalFiles) > 1;
        bindButtons(view);

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    private void bindButtons(View view) {

        View rename = view.findViewById(R.id.renameLayout);
        rename.setOnClickListener(new ConfirmClickListener(this));

        View replace = view.findViewById(R.id.replaceLayout);
        replace.setOnClickListener(new AlternateClickListener(this));

        View close = view.findViewById(R.id.skipLayout);
        close.setOnClickListener(new CloseClickListener(this));

        // For a single file, multipleActionLayout's visibility and the checkbox are left untouched
        // here.
        if (showMultipleActions) {
            view.findViewById(R.id.multipleActionLayout).setVisibility(View.VISIBLE);
            View applyToAllCheckbox = view.findViewById(R.id.applyToAllCheckbox);
            applyToAllCheckbox.setOnClickListener(new CheckChangeListener(this));

        }
    }

    /**
     * Stores the resolver and conflict; call this before the dialog is shown, since onCreateView
     * dereferences conflictInfo.
     */
    public void setConflict(TransferMode resolver, ConflictInfo conflict) {
        this.conflictResolver = resolver;
        this.conflictInfo = conflict;
    }

    public void setFileOperationListener(TransferListener listener) {
        this.fileOperationListener = listener;
    }

    public void setPendingItems(List<FilePaths> items) {
        pendingItems = items;
    }
}
