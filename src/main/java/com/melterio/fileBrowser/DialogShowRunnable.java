/*
 * Runnable that shows the fragment's progress dialog through the host activity's fragment manager,
 * tagged with the dialog's class name.
 */
package com.melterio.fileBrowser;

import com.melterio.views.ProgressDialog;

class DialogShowRunnable implements Runnable
{
    final FileBrowserFragment owner;

    DialogShowRunnable(FileBrowserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.progressDialog.show(owner.hostActivity.getFragmentManager(), ProgressDialog.class.getName());
    }
}
