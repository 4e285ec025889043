/*
 * Gives out the bitmap a page index renders into and releases every held bitmap on clear;
 * PdfBitmapCache implements it.
 */
package com.melterio.preview.pdfviewpager.adapter;

import android.graphics.Bitmap;

public interface PdfPageCache {
    void clear();

    Bitmap get(int pageIndex);
}
