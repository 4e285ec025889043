/*
 * On focus gain, opens search without forcing a query. On focus loss, closes search unless
 * ignoreFocusLoss is set, then resets the flag so it covers a single loss.
 */
package com.melterio.collaboration;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final CollaborationActivity activity;

    SearchFocusListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean gained) {
        if (gained) {
            activity.showSearch(false);
        } else {
            if (!activity.ignoreFocusLoss) {
                activity.hideSearch();
            }
            activity.ignoreFocusLoss = false;
        }
    }
}
