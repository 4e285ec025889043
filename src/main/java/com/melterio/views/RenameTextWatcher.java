/*
 * Re-validates RenameDialog's name field after each edit and keeps the error text, the error state
 * and the rename button in step with the result. Checks run in order BAD_CHAR, then EMPTY, then
 * the valid path. The error cases disable and grey the button, call the dialog's createTextWatcher
 * and return early, while the valid path calls enableEnterSubmit.
 */
package com.melterio.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import pt.ptempresas.android.dvirtual360.R;

class RenameTextWatcher implements TextWatcher {
    final RenameDialog dialog;

    RenameTextWatcher(RenameDialog renameDialog) {
        this.dialog = renameDialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reached as soon as the text has a character validateName rejects; the EMPTY check below
        // is never reached for such text.
        if (this.dialog.validateName(s.toString()) == RenameDialog.NameValidation.BAD_CHAR) {
            this.dialog.errorView.setText(this.dialog.getActivity().getResources().getText(R.string.invalidFileName));
            this.dialog.errorView.setVisibility(View.VISIBLE);
            this.dialog.inputField.setErrorState(true);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setEnabled(false);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setTextColor(this.dialog.getResources().getColor(R.color.disabled));
            // Both error branches call createTextWatcher before returning, so it runs on every
            // rejected edit.
            this.dialog.createTextWatcher();
            return;
        }
        if (this.dialog.validateName(s.toString()) == RenameDialog.NameValidation.EMPTY) {
            this.dialog.errorView.setText(this.dialog.getActivity().getResources().getText(R.string.emptyFileName));
            this.dialog.errorView.setVisibility(View.VISIBLE);
            this.dialog.inputField.setErrorState(true);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setEnabled(false);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setTextColor(this.dialog.getResources().getColor(R.color.disabled));
            this.dialog.createTextWatcher();
            return;
        }
        // On the valid path the button's enabled state follows the inherited isInputValid, while
        // its text color is set to mainColor unconditionally.
        this.dialog.inputField.setErrorState(false);
        this.dialog.errorView.setVisibility(View.GONE);
        ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setEnabled(this.dialog.isInputValid(s));
        ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setTextColor(this.dialog.getResources().getColor(R.color.mainColor));
        this.dialog.enableEnterSubmit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
