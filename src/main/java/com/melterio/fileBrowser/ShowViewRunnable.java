/*
 * Runnable that makes the fragment's progress bar visible; it holds no state besides the owning
 * fragment.
 */
package com.melterio.fileBrowser;

import android.view.View;

class ShowViewRunnable implements Runnable
{
    final FileBrowserFragment owner;

    ShowViewRunnable(FileBrowserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() { owner.progressBar.setVisibility(View.VISIBLE); }
}
