/*
 * Handles the date picker's cancel button by putting the switch back to the state captured when
 * show() opened the picker.
 */
package com.melterio.views;

class DateCancelListener
        implements android.content.DialogInterface.OnClickListener {

    final DatePickerHelper owner;
    final boolean checked;
    final android.app.DatePickerDialog dialog;

    DateCancelListener(DatePickerHelper owner, boolean checked, android.app.DatePickerDialog dialog) {
        this.owner = owner;
        this.checked = checked;
        this.dialog = dialog;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        if (which == android.content.DialogInterface.BUTTON_NEGATIVE) {
            // Only the negative button is handled here; restoring the captured state leaves the
            // selection as it was before the picker opened.
            this.owner.toggle.setChecked(this.checked);
            this.dialog.dismiss();
        }
    }
}
