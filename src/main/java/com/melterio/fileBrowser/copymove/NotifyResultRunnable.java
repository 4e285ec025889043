/*
 * Packages an error code and message as a Runnable that, when run, passes them to showError on the
 * parent ProgressHost's owner.
 */
package com.melterio.fileBrowser.copymove;

import app.session.ApiException;

class NotifyResultRunnable implements Runnable {

    final ProgressHost parent;
    final ApiException.ErrorCode result;
    final String message;

    NotifyResultRunnable(ProgressHost parent, ApiException.ErrorCode result, String message) {
        this.parent = parent;
        this.result = result;
        this.message = message;
    }

    @Override
    public void run() {
        parent.owner.showError(result, message);
    }
}
