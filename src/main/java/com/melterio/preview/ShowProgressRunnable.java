/*
 * Posted by HideProgressRunnable; makes the spinner of that runnable's fragment visible.
 */
package com.melterio.preview;

import android.view.View;

class ShowProgressRunnable implements Runnable {
        final HideProgressRunnable owner;
        ShowProgressRunnable(HideProgressRunnable hideProgressRunnable) {
            owner = hideProgressRunnable;
        }
        @Override
        public void run() {
            this.owner.owner.spinner.setVisibility(View.VISIBLE);
        }
    }
