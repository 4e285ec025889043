/*
 * Maps each access-mode popup item to its LinkPermission, passes it to the owning fragment's
 * updateAccessMode and reports the click as handled.
 */
package com.melterio.collaboration;

import android.view.MenuItem;

import app.usecase.api.model.LinkPermission;
import com.melterio.views.PopupMenuHelper;

import pt.ptempresas.android.dvirtual360.R;

class AccessMenuListener implements PopupMenuHelper.MenuItemClickListener {
    /**
     * The fragment that receives every chosen mode; it is set once, in the constructor.
     */
    final CollaboratorEditFragment owner;

    AccessMenuListener(CollaboratorEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.access_mode_read_write:
                owner.updateAccessMode(LinkPermission.READWRITE);
                return true;

            case R.id.access_mode_read_only:
                owner.updateAccessMode(LinkPermission.READONLY);
                return true;

            case R.id.access_mode_preview_only:
                owner.updateAccessMode(LinkPermission.PREVIEWONLY);
                return true;

            case R.id.access_mode_no_access:
                owner.updateAccessMode(LinkPermission.NONE);
                return true;

            // Any other item id is reported as unhandled and leaves the fragment's access mode
            // unchanged.
            default:
                return false;
        }
    }
}
