/*
 * Holds the scale and translation that PdfPageAdapter applies to each new page's
 * PhotoViewAttacher; they default to scale 1 with no translation until Builder sets them.
 */
package com.melterio.preview.pdfviewpager.adapter;

public class ZoomState {

    float scale = 1.0f;
    float translateX = 0.0f;
    float translateY = 0.0f;

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float x) {
        this.translateX = x;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float y) {
        this.translateY = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
