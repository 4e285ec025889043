/*
 * Turns double taps and confirmed single taps on a zoomable image into actions on an
 * ImageAttacher. A double tap steps the zoom through the attacher's minimum, medium and maximum
 * scales, centred on the touch point. A single tap inside the displayed image goes to the
 * photo-tap listener as fractions of the image's size; any other single tap goes to the view-tap
 * listener in view pixels. Every handler does nothing while no attacher is set.
 */
package image.zoom.view.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageTapListener implements GestureDetector.OnDoubleTapListener {
    private ImageAttacher attacher;

    public ImageTapListener(ImageAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(ImageAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // Returning false leaves the event unconsumed when no attacher is set.
        if (attacher == null) {
            return false;
        }

        try {
            // With min 1, medium 1.75 and max 3: scale 1.2 zooms to 1.75, scale 2 to 3, scale 3
            // back to 1, and 0.8 to 1.
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Below minimum goes to minimum, from minimum up to medium goes to medium, from medium
            // up to maximum goes to maximum. At maximum, a double tap returns to minimum.
            if (scale < attacher.getMinimumScale()) {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            } else if (scale >= attacher.getMinimumScale() && scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }

        // Reports the gesture as handled even when setScale threw and was ignored.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (attacher == null) {
            return false;
        }

        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {
                final float x = ev.getX(), y = ev.getY();

                // Check to see if the user tapped on the photoView
                if (displayRect.contains(x, y)) {

                    // For example, with left 100, width 400 and a tap at x 300, xResult is
                    // (300-100)/400 = 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    // Consuming the tap here means the view-tap listener is not called as well.
                    return true;
                }
            }
        }
        // Reached when there is no photo-tap listener, no display rect, or the tap falls outside
        // the image; raw view coordinates are passed.
        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
        }

        // Returns false even after notifying the view-tap listener.
        return false;
    }
}
