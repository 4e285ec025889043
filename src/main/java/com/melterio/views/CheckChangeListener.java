package com.melterio.views;

class CheckChangeListener
        implements android.view.View.OnClickListener {
    final NameConflictDialog dialog;

    CheckChangeListener(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(android.view.View v) {
        // v must be a CheckBox. The value is read only when an answer (rename, replace, skip) is pressed.
        this.dialog.applyToAll = ((android.widget.CheckBox) v).isChecked();
    }
}
