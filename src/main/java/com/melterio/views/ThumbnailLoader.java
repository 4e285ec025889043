package com.melterio.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.session.ApiException;
import storage.file.BaseFileSystem;

import java.io.InputStream;

/**
 * Decodes images kept in a local file system into bitmaps no larger than needed.
 */
public class ThumbnailLoader {

    /**
     * Reads the image at path through the file system's (decrypting) input stream and decodes it
     * sampled down by a power of two so that it still covers width x height. Returns null when the
     * file can't be read or isn't an image.
     */
    public static Bitmap loadThumbnail(BaseFileSystem fs, String path, int width, int height) {
        // First pass: only the image size. The stream can't be rewound, so it is opened twice.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!decode(fs, path, options)) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        InputStream in = null;
        try {
            in = fs.openInput(path);
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        } catch (ApiException e) {
            return null;
        } finally {
            BaseFileSystem.closeRead(in);
        }
    }

    private static boolean decode(BaseFileSystem fs, String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = fs.openInput(path);
            BitmapFactory.decodeStream(in, null, options);
            return true;
        } catch (ApiException e) {
            return false;
        } finally {
            BaseFileSystem.closeRead(in);
        }
    }
}
