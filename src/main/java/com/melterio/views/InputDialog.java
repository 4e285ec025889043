/*
 * Text input dialog built on AlertDialogFragment. The confirm button starts disabled, and
 * InputTextWatcher re-enables it after each edit according to isInputValid. An optional errorMsg
 * argument shows an error text and marks the field in error state; the watcher clears both on the
 * first real change of the text. The soft keyboard is set to stay visible once the dialog exists.
 */
package com.melterio.views;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class InputDialog
        extends AlertDialogFragment {
    private android.text.TextWatcher createTextWatcher() {
        return new InputTextWatcher(this);
    }

    /**
     * When true, the next text change keeps any error showing; the watcher resets it to false
     * after every change.
     */
    protected boolean suppressErrorReset = false;

    protected ErrorStateEdit inputField;
    protected TextView errorView;
    protected String previousText;

    /**
     * Default rule: any non-empty text is valid. Subclasses can override it to change when confirm
     * is enabled.
     */
    protected boolean isInputValid(android.text.Editable s) {
        return s.length() > 0;
    }

    protected android.widget.EditText getInputField() {
        return this.inputField;
    }

    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        inputField = (ErrorStateEdit) contentView.findViewById(R.id.inputText);
        final Button confirmButton = (Button) this.contentView.findViewById(R.id.alertRightButton);
        // Stays disabled until the first edit, because the watcher only runs on text changes.
        confirmButton.setEnabled(false);
        inputField.addTextChangedListener(this.createTextWatcher());

        errorView = (TextView) contentView.findViewById(R.id.errorMsg);
        if (errorView != null) {
            String errMsg = this.getArguments().getString("errorMsg");
            if (errMsg != null) {
                errorView.setText(errMsg);
                errorView.setVisibility(View.VISIBLE);
                inputField.setErrorState(true);
            }
        }

        return contentView;
    }
}
