package com.melterio.fileBrowser;

import app.refcount.ReferenceTracker;

class FolderChangeRunnable implements Runnable
{
    final FileBrowserFragment owner;
    final boolean refresh;
    final ReferenceTracker logger;
    final boolean showProgress;

    FolderChangeRunnable(FileBrowserFragment owner, boolean refresh, ReferenceTracker logger, boolean showProgress)
    {
        this.owner = owner;
        this.refresh = refresh;
        this.logger = logger;
        this.showProgress = showProgress;
    }

    @Override
    public void run()
    {
        // The list is rebound with the empty flag, and the release tag uses the path at run time, not
        // construction.
        owner.updateEmptyState(refresh);
        logger.release("onChangeFolder" + owner.settings.getTitle());
        owner.host.setSharedMode(showProgress);
    }
}
