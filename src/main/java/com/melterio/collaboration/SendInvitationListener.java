/*
 * On click, passes the adapter's share and collaborators, plus the passAlongParent flag from the
 * intent, to the presenter's onShareLoaded.
 */
package com.melterio.collaboration;

import android.view.View;

class SendInvitationListener implements View.OnClickListener {
    final CollaborationActivity activity;

    SendInvitationListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.presenter.onShareLoaded(activity.adapter.getShare(), activity.adapter.getCollaborators(), activity.passAlongParent);
    }
}
