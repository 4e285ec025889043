package app.platform;

import android.graphics.Bitmap;

import app.transport.Cache;

public class BitmapMemoryCache extends a.b.g.h.i<String, Bitmap> implements Cache
{

    /**
     * maxSize is counted in the same kilobyte units as the per-entry weight below.
     */
    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int b(String key, Bitmap value) {
        // Rounds down to whole kilobytes; an 8,294,400-byte bitmap weighs 8100.
        return value.getByteCount() / 1024;
    }

    @Override
    public Object get(String key) {
        return b(key);
    }

    @Override
    public void put(String key, Object value) {
        // Values that are not bitmaps are dropped without notice.
        if (value instanceof Bitmap) {
            a(key, (Bitmap) value);
        }
    }

    @Override
    public void clear() {
        a();
    }
}
