package com.melterio.fileBrowser.copymove;

import app.session.FileMetadata;
import app.session.StringUtils;

import com.melterio.fileBrowser.BrowserController;

class PassphraseCallback implements BrowserController.PathCallback {
    final CopyTaskListener parent;
    final FileMetadata task;

    PassphraseCallback(CopyTaskListener parent, FileMetadata task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public void onResult(String code, String href) {
        // items must hold at least one entry. The destination is the parent folder path of the
        // first remote path, and the name and href come from the conflict target.
        parent.override.validatePassphrase(code, href, this.task, parent.operation, StringUtils.getParentPath(parent.items.get(0).getRemotePath()), this.task.getOwner().getTarget().token, this.task.getOwner().getTarget().href);
    }
}
