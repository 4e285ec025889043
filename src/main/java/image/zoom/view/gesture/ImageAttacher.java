package image.zoom.view.gesture;

import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoom attacher the gesture listeners of this package work on: PhotoView's attacher, which
 * also keeps the long-click listener it is given so LongPressListener can call it.
 */
public class ImageAttacher extends PhotoViewAttacher {

    View.OnLongClickListener longClickListener;

    public ImageAttacher(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        longClickListener = listener;
    }
}
