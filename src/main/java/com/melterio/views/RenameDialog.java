/*
 * Prompts for a new name for a file or folder. onCreateView reads the resource's path, name,
 * extension, parent path and folder flag from the arguments. It then pre-fills and pre-selects the
 * name, shows an optional error, and attaches a text watcher and an enter-key listener. The right
 * button or the keyboard's done action calls submitRename, which dismisses the dialog and hands
 * every stored field plus the typed name to the RenameDialogHost set through setFileRenamer.
 */
package com.melterio.views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melterio.fileBrowser.rename.RenameDialogHost;

public class RenameDialog extends InputDialog {

    private String resourcePath;
    private String resourceName;
    private String resourceExtension;
    private String parentPath;
    private boolean isFolder;

    private RenameDialogHost fileRenamer;

    enum NameValidation {
        OK,
        EMPTY,
        BAD_CHAR
    }

    /**
     * setFileRenamer must have been called before any submit, since the result is handed straight
     * to fileRenamer.
     */
    void submitRename(final DialogFragment dialog) {
        dialog.dismiss();
        String newName = getInputField().getText().toString();

        fileRenamer.onRenameSubmitted(resourcePath, resourceName, resourceExtension, isFolder, parentPath, newName);
    }

    /**
     * Sets whether pressing enter in edit text field acts like submit button and submits the rename
     */
    private void setEnterSubmit(boolean enter) {
        // A null listener removes enter-to-submit.
        inputField.setOnEditorActionListener(enter ? createEditorActionListener() : null);
    }

    private void showError(final String error) {
        // A null error leaves the error view as it is.
        if (error == null)
            return;
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Disables submitting the rename by pressing enter; enableEnterSubmit turns it back on
     */
    final void createTextWatcher() {
        setEnterSubmit(false);
    }

    final void enableEnterSubmit(){
        setEnterSubmit(true);
    }

    private TextWatcher createTextWatcher3() {
        return new RenameTextWatcher(this);
    }

    private TextView.OnEditorActionListener createEditorActionListener(){
        return new RenameEditorActionListener(this);
    }

    @Override
    public View.OnClickListener createRightButtonListener() {
        return new RenameSubmitListener(this);
    }

    protected NameValidation validateName(String newName) {

        // Characters are checked before emptiness, e.g. "a:b" and " / " give BAD_CHAR, while ""
        // and "   " give EMPTY; only spaces are stripped, so a name made of tabs counts as OK.
        if (newName.toString().matches(".*[\\\\/:?*<>\"|].*"))
            return NameValidation.BAD_CHAR;
        if (newName.length() == 0)
            return NameValidation.EMPTY;

        if ((newName.replace(" ", "").length()) == 0)
            return NameValidation.EMPTY;

        return NameValidation.OK;
    }


    public void setFileRenamer(RenameDialogHost transferService) {
        this.fileRenamer = transferService;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentPath = getArguments().getString("RESOURCE_PARENT_PATH");
        resourcePath = getArguments().getString("RESOURCE_PATH");
        resourceName = getArguments().getString("RESOURCE_NAME");
        resourceExtension = getArguments().getString("RESOURCE_EXTENSION");
        isFolder = getArguments().getBoolean("RESOURCE_IS_FOLDER");
        String errorMessage = getArguments().getString("errorMsg", null);

        // For example "report.pdf" selects 0 to 6, i.e. "report"; ".notes" has its dot at 0 and so
        // gets an empty selection at the start.
        inputField.setText(resourceName);
        // automatically select file name, do not include extension:
        if (isFolder || resourceName.lastIndexOf(".") < 0)
            inputField.setSelection(0, resourceName.length());
        else
            inputField.setSelection(0, resourceName.lastIndexOf("."));
        showError(errorMessage);

        inputField.addTextChangedListener(createTextWatcher3());
        inputField.setOnEditorActionListener(createEditorActionListener());

        return contentView;
    }

}
