/*
 * Completion callback that replaces the process-wide StrictMode VM policy with an empty builder's
 * policy, which enables no VM checks, then starts the stored intent for a result with request code
 * 4.
 */
package com.melterio.fileBrowser;

import android.content.Intent;
import android.os.StrictMode;

import app.transport.CallbackRegistry;

class StrictModeActivityStarter implements CallbackRegistry.Completion
{
    final FileBrowserFragment owner;
    final Intent intent;

    StrictModeActivityStarter(FileBrowserFragment owner, Intent intent)
    {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void onComplete()
    {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        owner.startActivityForResult(intent, 4);
    }
}
