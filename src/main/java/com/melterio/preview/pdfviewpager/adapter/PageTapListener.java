package com.melterio.preview.pdfviewpager.adapter;

import android.view.View;

/**
 * Forwards a tap on a page to the adapter's tap listener with the view; the two coordinates are
 * ignored.
 */
class PageTapListener implements e.a.a.a.f.d_2 {

    final PdfPageAdapter adapter;

    PageTapListener(PdfPageAdapter pdfPageAdapter) {
        this.adapter = pdfPageAdapter;
    }

    @Override
    public void a(View view, float f, float f2) {
        this.adapter.tapListener.onClick(view);
    }
}
