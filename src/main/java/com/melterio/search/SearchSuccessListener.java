/*
 * When a delete-dialog action succeeds, stops the swipe-refresh indicator on the fragment's host;
 * the host must be a SearchActivity, or the cast throws.
 */
package com.melterio.search;

import com.melterio.fileBrowser.delete.DeleteDialogHost;

class SearchSuccessListener implements DeleteDialogHost.ActionSuccessListener {
    final SearchItemFragment fragment;
    SearchSuccessListener(SearchItemFragment f) {
        fragment = f;
    }
    @Override
    public void onSuccess() {
        ((SearchActivity)fragment.hostActivity).setSwipeRefreshing(false);
    }
}
