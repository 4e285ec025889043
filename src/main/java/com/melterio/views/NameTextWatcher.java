/*
 * Validates the new-folder name after each edit and updates the error text, the field's error
 * state and the right button. Checks run in order BAD_CHAR, then EMPTY, then the valid path. Each
 * error case disables the button, greys it with the disabled color and returns early.
 */
package com.melterio.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import pt.ptempresas.android.dvirtual360.R;

class NameTextWatcher implements TextWatcher {
    final NewFolderDialog dialog;

    NameTextWatcher(NewFolderDialog newFolderDialog) {
        this.dialog = newFolderDialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A name with a forbidden character, such as "a/b", lands here even if it is otherwise
        // fine.
        if (this.dialog.validateName(s.toString()) == NewFolderDialog.NameCheckResult.BAD_CHAR) {
            this.dialog.errorView.setText(this.dialog.getActivity().getResources().getText(R.string.invalidFileName));
            this.dialog.errorView.setVisibility(View.VISIBLE);
            this.dialog.inputField.setErrorState(true);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setEnabled(false);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setTextColor(this.dialog.getResources().getColor(R.color.disabled));
            return;
        }
        // Reached only without forbidden characters; "" and "   " both yield EMPTY.
        if (this.dialog.validateName(s.toString()) == NewFolderDialog.NameCheckResult.EMPTY) {
            this.dialog.errorView.setText(this.dialog.getActivity().getResources().getText(R.string.emptyFileName));
            this.dialog.errorView.setVisibility(View.VISIBLE);
            this.dialog.inputField.setErrorState(true);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setEnabled(false);
            ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setTextColor(this.dialog.getResources().getColor(R.color.disabled));
            return;
        }
        // For a name validateName accepts, the error view is hidden and the inherited isInputValid
        // decides both whether the button is enabled and whether its text uses mainColor or
        // disabled.
        this.dialog.inputField.setErrorState(false);
        this.dialog.errorView.setVisibility(View.GONE);
        ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setEnabled(this.dialog.isInputValid(s));
        ((Button) this.dialog.contentView.findViewById(R.id.alertRightButton)).setTextColor(this.dialog.isInputValid(s) ? this.dialog.getResources().getColor(R.color.mainColor) : this.dialog.getResources().getColor(R.color.disabled));
    }
}
