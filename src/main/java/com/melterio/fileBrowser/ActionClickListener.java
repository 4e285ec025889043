/*
 * Click handler that forwards a rename request to the fragment's rename handler, passing the
 * stored target, label and action plus the fragment's title as read at click time.
 */
package com.melterio.fileBrowser;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
    final FileBrowserFragment owner;
    final String target;
    final String label;
    final String action;

    ActionClickListener(FileBrowserFragment owner, String target, String label, String action)
    {
        this.owner = owner;
        this.target = target;
        this.label = label;
        this.action = action;
    }

    @Override
    public void onClick(View v)
    {
        owner.renameHandler.onRenameRequested(target, label, owner.settings.getTitle(), action);
    }
}
