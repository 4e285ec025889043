/*
 * Feeds every touch on the pager to the tap gesture detector and returns false. The pager
 * therefore still handles the event itself, and swiping keeps working.
 */
package com.melterio.preview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PreviewTouchListener implements View.OnTouchListener {
        final GestureDetector gestureDetector;
        final PreviewActivity activity;

        PreviewTouchListener(PreviewActivity previewActivity, GestureDetector gestureDetector) {
            this.activity = previewActivity;
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }
