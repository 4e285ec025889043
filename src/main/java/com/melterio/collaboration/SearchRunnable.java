/*
 * Runs a delayed search by sending the captured editable's text, read when it runs, with the
 * activity's current search type and owner id to onInviteSent.
 */
package com.melterio.collaboration;

import android.text.Editable;

class SearchRunnable implements Runnable {
    final SearchTextWatcher outer;
    final Editable text;

    SearchRunnable(SearchTextWatcher outer, Editable text) {
        this.outer = outer;
        this.text = text;
    }

    @Override
    public void run() {
        outer.activity.presenter.onInviteSent(text.toString(), outer.activity.searchType, outer.activity.ownerId);
    }
}
