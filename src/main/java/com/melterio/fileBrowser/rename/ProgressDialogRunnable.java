/*
 * Delayed task that onProgress posts 500 ms after a rename starts; hideProgress removes pending
 * callbacks, so a quick rename never shows this dialog.
 */
package com.melterio.fileBrowser.rename;

import com.melterio.views.ProgressDialog;

/**
 * Shows the progress dialog of the rename operation.
 */
class ProgressDialogRunnable implements Runnable {
    final RenameDialogManager presenter;

    ProgressDialogRunnable(RenameDialogManager presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.progressDialog.show(presenter.activity.getFragmentManager(), ProgressDialog.class.getName());
    }
}
