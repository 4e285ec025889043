/*
 * Adapts PhotoView's photo-tap callback to the adapter's View.OnClickListener, dropping the tap
 * coordinates and passing on the tapped view.
 */
package com.melterio.preview.pdfviewpager.adapter;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class PageTapListener implements PhotoViewAttacher.OnPhotoTapListener {

    final PdfPageAdapter adapter;

    PageTapListener(PdfPageAdapter pdfPageAdapter) {
        this.adapter = pdfPageAdapter;
    }

    @Override
    public void onPhotoTap(View view, float f, float f2) {
        this.adapter.tapListener.onClick(view);
    }
}
