/*
 * Handles the toolbar's navigation button on the item details screen by forwarding each click to
 * that activity's back handling.
 */
package com.melterio.fileBrowser.itemInfo;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FileDetailsActivity activity;

    BackClickListener(FileDetailsActivity fileDetailsActivity) {
        this.activity = fileDetailsActivity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
