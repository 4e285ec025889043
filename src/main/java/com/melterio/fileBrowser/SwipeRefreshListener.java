/*
 * Pull-to-refresh handler. With a network it asks the presenter to refresh with false; without one
 * it clears the refreshing indicator at once, so the spinner does not keep running.
 */
package com.melterio.fileBrowser;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final FileBrowserFragment owner;

    SwipeRefreshListener(FileBrowserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onRefresh()
    {
        if (owner.hostActivity.isNetworkAvailable())
            owner.fileListPresenter.refresh(false);
        else
            owner.swipeRefresh.setRefreshing(false);
    }
}
