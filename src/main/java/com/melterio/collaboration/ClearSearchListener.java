/*
 * Clears the search results through searchController.onClear, then empties the search field; it is
 * attached to the clear button in onResume.
 */
package com.melterio.collaboration;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {
    final CollaborationActivity activity;

    ClearSearchListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.searchController.onClear();
        activity.searchText.setText("");
    }
}
