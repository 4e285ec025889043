package com.melterio.views;

class CloseClickListener
        implements android.view.View.OnClickListener {
    final NameConflictDialog dialog;

    CloseClickListener(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(android.view.View v) {
        // Closes without calling the file operation listener.
        this.dialog.dismiss();
    }
}
