package com.melterio.preview.pdfviewpager.adapter;

import android.graphics.Bitmap;

/**
 * Carries the rendering parameters BasePdfAdapter derives from the first page: scale, sampleSize,
 * scaled width and height, and a bitmap config that defaults to ARGB_8888 and has no setter.
 * PdfBitmapCache reads sampleSize, width, height and config; scale has a setter but no getter.
 */
public class PdfRenderConfig {
    private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    Bitmap.Config config;
    float scale;
    int sampleSize;
    int width;
    int height;

    public PdfRenderConfig()
    {
        config = DEFAULT_CONFIG;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setHeight(int height){this.height=height;}

    public int getHeight() {
        return height;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setWidth(int width) { this.width = width; }

    public int getWidth() { return width; }
}
