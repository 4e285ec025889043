/*
 * Ring of reusable page bitmaps. The page index modulo the ring size picks a slot; a slot's bitmap
 * is created on first use, then erased to transparent and handed out again for each page that maps
 * there. All bitmaps share one size from the render config, shrunk to stay within a pixel-area
 * limit, and one Bitmap.Config. With sampleSize 1 the ring holds 3 bitmaps, so pages 0, 3 and 6
 * share one.
 */
package com.melterio.preview.pdfviewpager.adapter;

import android.graphics.Bitmap;

public class PdfBitmapCache implements PdfPageCache {

    private Bitmap.Config config;
    private int ringSize;
    private int pageWidth;
    private int pageHeight;

    Bitmap[] bitmaps;

    public PdfBitmapCache(PdfRenderConfig renderConfig) {
        ringSize = computeRingSize(renderConfig.getSampleSize());
        pageWidth = renderConfig.getWidth();
        pageHeight = renderConfig.getHeight();
        shrinkToLimit();
        config = renderConfig.getConfig();
        bitmaps = new Bitmap[ringSize];
    }

    // Scales the page size down so its area stays within a maximum bitmap size
    private void shrinkToLimit() {
        // A 1224 by 1584 page (1,938,816 pixels) is kept. A 2448 by 3168 page gives a ratio of
        // about 0.7185 and becomes 1758 by 2276, since the compound assignments truncate to int.
        final float MAX_BITMAP_SIZE = 4.00316E6f;
        if (((pageWidth) * pageHeight) > MAX_BITMAP_SIZE) {
            float ratio = (float) Math.sqrt(MAX_BITMAP_SIZE / ((pageWidth) * pageHeight));
            pageWidth *= ratio;
            pageHeight *= ratio;
        }
    }

    /**
     * sampleSize 1 gives 3 slots and 2 gives 5.
     */
    private int computeRingSize(final int sampleSize) {
        return sampleSize * 2 + 1;
    }

    /**
     * Slots are nulled after recycling, so getBitmap creates fresh bitmaps the next time they are
     * used.
     */
    protected void recycleAll() {
        for (int i = 0; i < ringSize; i++) {
            if (null != bitmaps[i]) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }

    protected void createBitmap(int slot) {
        final Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, config);
        bitmaps[slot] = bitmap;
    }

    /**
     * Every page mapping to a slot gets the same Bitmap object, so fetching page 3 erases and
     * reuses the bitmap that page 0 was drawn into.
     */
    public Bitmap getBitmap(int pageIndex) {
        int slot = toSlot(pageIndex);

        if (null == bitmaps[slot]) {
            createBitmap(slot);
        }
        bitmaps[slot].eraseColor(0);
        return bitmaps[slot];
    }

    protected int toSlot(int pageIndex) {
        return pageIndex % ringSize;
    }

    @Override
    public void clear() {
        recycleAll();
    }

    @Override
    public Bitmap get(int pageIndex) {
        return getBitmap(pageIndex);
    }
}
