/*
 * Finishes the activity once the requester delivers any result; onEditFailed uses it after syncing
 * the item.
 */
package com.melterio.collaboration;

import app.transport.Requester;

class FinishCallback extends Requester.ResponseCallback {
    final CollaborationActivity activity;

    FinishCallback(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        activity.finish();
    }
}
