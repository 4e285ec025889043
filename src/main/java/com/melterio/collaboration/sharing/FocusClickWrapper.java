/*
 * CollaborateHeaderHolder installs this on its search field. Only the change to focused reaches
 * the wrapped listener, with the focused view as argument, so losing focus triggers nothing.
 */
package com.melterio.collaboration.sharing;

import android.view.View;

// Treats gaining focus as a click
class FocusClickWrapper implements View.OnFocusChangeListener {

    final CollaborateHeaderHolder holder;
    final View.OnClickListener clickListener;

    FocusClickWrapper(CollaborateHeaderHolder holder, View.OnClickListener clickListener) {
        this.holder = holder;
        this.clickListener = clickListener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            clickListener.onClick(view);
        }
    }
}
