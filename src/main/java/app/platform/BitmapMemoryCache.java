/*
 * Keeps bitmaps in a least-recently-used memory cache whose size limit counts kilobytes of pixel
 * data.
 */
package app.platform;

import android.graphics.Bitmap;

import app.transport.Cache;

public class BitmapMemoryCache extends android.support.v4.util.LruCache<String, Bitmap> implements Cache
{

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    // Cache.get(String) is served by LruCache's final get(String), which returns the Bitmap.

    @Override
    public void put(String key, Object value) {
        // Values that are not Bitmaps are dropped without error.
        if (value instanceof Bitmap) {
            super.put(key, (Bitmap) value);
        }
    }

    @Override
    public void clear() {
        evictAll();
    }
}
