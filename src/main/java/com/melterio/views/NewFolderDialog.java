/*
 * Input dialog for naming a new folder. onCreateView reads the parent folder and an optional
 * previous name from the arguments and prefills the field. It then attaches NameTextWatcher for
 * live validation and FolderEditorActionListener for keyboard submit, while the right button uses
 * CreateFolderClickListener. Both submit paths end in createFolder, which passes the parent and
 * the typed name to the CreatePresenter set through setFolderListener.
 */
package com.melterio.views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melterio.fileBrowser.create.CreatePresenter;

import pt.ptempresas.android.dvirtual360.R;

public class NewFolderDialog extends InputDialog {

    private String parentFolder;

    private CreatePresenter folderListener;

    /**
     * Dismisses the given dialog, then calls the presenter's rename with the parent path and the
     * name; folderListener must have been set, or this throws.
     */
    void createFolder(DialogFragment dialog) {
        dialog.dismiss();
        String newFolderName = getInputField().getText().toString();
        folderListener.rename(parentFolder, newFolderName);
    }

    private TextWatcher createTextWatcher2() {
        TextWatcher inputFieldTextWatcher = new NameTextWatcher(this);
        return inputFieldTextWatcher;
    }

    @Override
    public View.OnClickListener createRightButtonListener() {
        return new CreateFolderClickListener(this);
    }

    protected NameCheckResult validateName(String input) {
        // The regex rejects a name containing any of \ / : ? * < > " | anywhere. This check runs
        // first, so " :" is BAD_CHAR, not EMPTY.
        Boolean invalid = input.toString().matches(".*[\\\\/:?*<>\"|].*");
        if (invalid)
            return NameCheckResult.BAD_CHAR;
        else if (input.length() == 0)
            return NameCheckResult.EMPTY;
        else if (input.replace(" ", "").length() == 0) {
            // Only plain spaces are stripped, so a name made only of spaces counts as EMPTY.
            return NameCheckResult.EMPTY;
        }
        return NameCheckResult.OK;
    }

    public void setFolderListener(CreatePresenter listener) {
        folderListener = listener;
    }

    public TextView.OnEditorActionListener createTextWatcher() {
        TextView.OnEditorActionListener listener = new FolderEditorActionListener(this);
        return listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The key must match the caller's spelling "paretnFolder" exactly; when it is absent,
        // parentFolder is null.
        parentFolder = getArguments().getString("paretnFolder", null);
        String folderName = getArguments().getString("lastFolderName", null);
        CharSequence name = getActivity().getResources().getText(R.string.newFolderDefaultName);
        inputField.setHint(name);
        if (folderName != null) {
            suppressErrorReset = true;
            inputField.setText(folderName, TextView.BufferType.EDITABLE);
            inputField.setSelection(folderName.length());
        } else {
            inputField.setText(getActivity().getResources().getText(R.string.newFolderDefaultName), TextView.BufferType.EDITABLE);
            inputField.selectAll();
        }
        // The listeners are added after the prefill, so setting the initial text does not run
        // NameTextWatcher.
        inputField.addTextChangedListener(createTextWatcher2());
        inputField.setOnEditorActionListener(createTextWatcher());


        return contentView;
    }


    enum NameCheckResult {
        OK,
        EMPTY,
        BAD_CHAR;
    }
}
