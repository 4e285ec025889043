/*
 * Sets ignoreFocusLoss when the keyboard's Done action fires, so the following focus loss does not
 * close search. It returns false, so the default Done handling still runs.
 */
package com.melterio.collaboration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final CollaborationActivity activity;

    EditorActionListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.ignoreFocusLoss = true;
        }
        return false;
    }
}
