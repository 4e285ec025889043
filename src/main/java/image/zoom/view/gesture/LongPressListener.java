/*
 * Forwards long presses on the attacher's image to the attacher's long-click listener, if one is
 * set, passing the image view.
 */
package image.zoom.view.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    final ImageAttacher attacher;

    LongPressListener(ImageAttacher attacher){
        super();
        this.attacher = attacher;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        // Checked on every press, so a listener set or cleared later takes effect.
        if (attacher.longClickListener != null) {
            attacher.longClickListener.onLongClick(attacher.getImageView());
        }
    }
}
