/*
 * Forwards a click to onDismiss on the adapter's listener; it holds the adapter, not the activity.
 */
package com.melterio.collaboration;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
    final CollaborationAdapter adapter;

    DismissOnClickListener(CollaborationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onDismiss();
    }
}
