/*
 * Sends the current search text to the presenter's onMessage when the add-by-mail button is
 * clicked.
 */
package com.melterio.collaboration;

import android.view.View;

class AddByMailListener implements View.OnClickListener {
    final CollaborationActivity activity;

    AddByMailListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.presenter.onMessage(activity.searchText.getText().toString());
    }
}
