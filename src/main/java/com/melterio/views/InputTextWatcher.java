/*
 * Keeps the input dialog's confirm button and error display in step with the text field.
 */
package com.melterio.views;

import android.widget.Button;

import pt.ptempresas.android.dvirtual360.R;

class InputTextWatcher
        implements android.text.TextWatcher {
    final InputDialog owner;

    InputTextWatcher(InputDialog owner_) {
        this.owner = owner_;
    }

    public void afterTextChanged(android.text.Editable s) {
        // previousText is captured in beforeTextChanged, so the error is cleared only when the
        // text actually differs and suppressErrorReset is not set.
        if (!this.owner.previousText.equals(s.toString())) {
            if (!this.owner.suppressErrorReset) {
                if (this.owner.errorView != null) {
                    this.owner.errorView.setVisibility(android.view.View.GONE);
                }
                this.owner.inputField.setErrorState(false);
            }
        }
        // The suppression covers a single change only.
        this.owner.suppressErrorReset = false;

        final Button confirmButton = (Button) this.owner.contentView.findViewById(R.id.alertRightButton);
        confirmButton.setEnabled(this.owner.isInputValid(s));
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.owner.previousText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
