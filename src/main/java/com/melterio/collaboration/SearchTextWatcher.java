/*
 * Debounces search input and keeps the clear button in step with the text.
 */
package com.melterio.collaboration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final CollaborationActivity activity;

    SearchTextWatcher(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button shows only for non-empty text.
        activity.clearButton.setVisibility(activity.searchText.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
        if (activity.searchHandler != null) {
            // Pending callbacks are dropped and a new SearchRunnable is posted 700 ms out, so only
            // a pause ends in a query. Three keystrokes 200 ms apart give one search, 700 ms after
            // the last.
            activity.searchHandler.removeCallbacksAndMessages(null);
        }
        activity.searchHandler.postDelayed(new SearchRunnable(this, s), 700);
    }
}
