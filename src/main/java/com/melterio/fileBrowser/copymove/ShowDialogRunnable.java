/*
 * Runnable that shows the parent ProgressHost's progress dialog in its owner's fragment manager,
 * tagged with the ProgressDialog class name.
 */
package com.melterio.fileBrowser.copymove;

import com.melterio.views.ProgressDialog;

class ShowDialogRunnable implements Runnable {

    final ProgressHost parent;

    ShowDialogRunnable(ProgressHost parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.progressDialog.show(parent.owner.getFragmentManager(), ProgressDialog.class.getName());
    }
}
