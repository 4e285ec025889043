/*
 * Hides a PreviewFragment's progress bar, then posts on its handler a SpinnerShowRunnable that
 * shows the spinner 500 ms later.
 */
package com.melterio.preview;

import android.view.View;

class SpinnerHideRunnable implements Runnable {

    final PreviewFragment owner;

    SpinnerHideRunnable(PreviewFragment ownerA) {
        this.owner = ownerA;
    }

    @Override
    public void run() {
        this.owner.progressBar.setVisibility(View.GONE);
        this.owner.handler.postDelayed(new SpinnerShowRunnable(this), 500L);
    }
}
