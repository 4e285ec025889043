/*
 * Hides the owning fragment's progress bar, then posts ShowProgressRunnable on the fragment's
 * handler, which makes its spinner visible 500 ms later.
 */
package com.melterio.preview;

import android.view.View;

class HideProgressRunnable implements Runnable {
        final ImagePreviewFragment owner;

        HideProgressRunnable(ImagePreviewFragment imagePreviewFragment) {
            this.owner = imagePreviewFragment;
        }

        @Override
        public void run() {
            this.owner.progressBar.setVisibility(View.GONE);
            this.owner.handler.postDelayed(new ShowProgressRunnable(this), 500);
        }
    }
