/*
 * Shows the spinner of the fragment reached through its SpinnerHideRunnable, which posts this with
 * a 500 ms delay.
 */
package com.melterio.preview;

import android.view.View;

class SpinnerShowRunnable implements Runnable {

    final SpinnerHideRunnable owner;

    SpinnerShowRunnable(SpinnerHideRunnable ownerA) {
        this.owner = ownerA;
    }

    @Override
    public void run() {
        this.owner.owner.spinner.setVisibility(View.VISIBLE);
    }
}
