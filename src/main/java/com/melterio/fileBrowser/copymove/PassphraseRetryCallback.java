/*
 * Receives the passphrase typed after a failed validation. It sends that passphrase for another
 * validation, together with the operation, destination folder, name, item href and task kept by
 * the parent ValidatePassphraseTask.
 */
package com.melterio.fileBrowser.copymove;

import com.melterio.fileBrowser.BrowserController;

class PassphraseRetryCallback implements BrowserController.PathCallback {
    final ValidatePassphraseTask parent;

    PassphraseRetryCallback(ValidatePassphraseTask parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(String code, String href) {
        this.parent.presenter.validatePassphrase(code, href, this.parent.task, this.parent.operation, this.parent.folder, this.parent.name, this.parent.itemHref);
    }
}
