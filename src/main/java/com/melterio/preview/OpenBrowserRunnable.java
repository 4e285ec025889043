/*
 * Posted by WebPreviewFragment.onResume after a 100 ms delay; casts the owner's host to
 * FileBrowserActivity and hides its floating action.
 */
package com.melterio.preview;

import com.melterio.fileBrowser.FileBrowserActivity;

class OpenBrowserRunnable implements Runnable {

    final WebPreviewFragment owner;

    OpenBrowserRunnable(WebPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((FileBrowserActivity)this.owner.host).hideFloatingAction();
    }
}
