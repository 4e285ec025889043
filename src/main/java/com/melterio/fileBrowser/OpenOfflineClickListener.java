/*
 * Click handler that opens AvailableOfflineActivity with an explicit intent built from the
 * fragment's host activity and started through the fragment itself.
 */
package com.melterio.fileBrowser;

import android.content.Intent;
import android.view.View;

import com.melterio.offline.AvailableOfflineActivity;

class OpenOfflineClickListener implements View.OnClickListener
{
    final FileBrowserFragment owner;

    OpenOfflineClickListener(FileBrowserFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(owner.hostActivity, AvailableOfflineActivity.class);
        owner.startActivity(intent);
    }
}
