/*
 * Carries an error code and message to the UI thread: the rename dialog manager's showError posts
 * this through runOnUiThread, which then calls the activity's showError.
 */
package com.melterio.fileBrowser.rename;

import app.session.ApiException;

class ShowErrorRunnable implements Runnable {
    final RenameDialogManager presenter;
    final ApiException.ErrorCode error;
    final String errorMessage;

    ShowErrorRunnable(RenameDialogManager presenter, ApiException.ErrorCode error, String errorMessage) {
        this.presenter = presenter;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        presenter.activity.showError(error, errorMessage);
    }
}
