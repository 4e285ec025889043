/*
 * Crops a bitmap to its centred square, then paints a circle filled from that square onto a new
 * transparent bitmap, for use as an avatar.
 */
package com.melterio.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for avatars.
 */
public class ImageUtils {

    /**
     * Returns a square bitmap holding the largest centred circle cut from the source; the corners
     * are transparent.
     */
    public static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Example: a 300x200 source gives size 200, left 50 and top 0, so the middle 200x200
        // square is kept.
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, left, top, size, size);

        // ARGB_8888 has an alpha channel, so the pixels outside the drawn circle stay transparent.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        // createBitmap can return the source itself when the crop covers all of it, and recycling
        // it then would destroy the caller's bitmap.
        if (square != source) {
            square.recycle();
        }
        return result;
    }
}
