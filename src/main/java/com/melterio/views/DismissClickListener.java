/*
 * Dismisses DeleteLinkDialog without touching its link, unlike ActionClickListener, which also
 * disables the link.
 */
package com.melterio.views;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DeleteLinkDialog dialog;

    DismissClickListener(DeleteLinkDialog deleteLinkDialog) {
        this.dialog = deleteLinkDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
