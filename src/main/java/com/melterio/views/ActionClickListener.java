/*
 * Handles a click on DeleteLinkDialog's confirming button: it closes the dialog, then asks the
 * dialog's publicLink to disable the dialog's link.
 */
package com.melterio.views;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final DeleteLinkDialog dialog;

    ActionClickListener(DeleteLinkDialog deleteLinkDialog) {
        this.dialog = deleteLinkDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.dialog.publicLink.disableLink(this.dialog.link);
    }
}
