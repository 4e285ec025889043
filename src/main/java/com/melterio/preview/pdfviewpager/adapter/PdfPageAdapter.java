/*
 * PagerAdapter that renders each PDF page into a cached bitmap when the ViewPager instantiates it,
 * and wraps the page's ImageView in a PhotoViewAttacher for zoom and taps. Builder gathers path,
 * session, tap listener and offscreen limit, and build constructs the adapter (BasePdfAdapter
 * opens the renderer at that point) before overwriting zoom state, sampleSize, scale and listener.
 * Attachers are tracked per position through weak references, and page taps reach the listener
 * through PageTapListener.
 */
package com.melterio.preview.pdfviewpager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.session.ServiceRegistry;

import com.melterio.preview.pdfviewpager.listener.NoOpClickListener;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

import pt.ptempresas.android.dvirtual360.R;

public class PdfPageAdapter extends BasePdfAdapter implements PhotoViewAttacher.OnMatrixChangedListener {

    /**
     * Scale and translation passed to every new page's attacher; Builder sets them.
     */
    ZoomState zoomState = new ZoomState();
    /**
     * Builder replaces this default only with a non-null listener.
     */
    View.OnClickListener tapListener = new NoOpClickListener();
    /**
     * Weak references keep this map from holding attachers alive after their pages leave the
     * pager.
     */
    SparseArray<WeakReference<PhotoViewAttacher>> pageViews = new SparseArray<>();

    public PdfPageAdapter(Context context, String path, ServiceRegistry session) {
        super(context, path, session);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView;
        View view;
        PhotoViewAttacher photoView;
        Bitmap page;
        view = inflater.inflate(R.layout.view_pdf_page, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // Without a renderer nothing is rendered or added, and the inflated view is returned
        // unattached.
        if ((renderer != null) && (getCount() >= position)) {
            PdfRenderer.Page pdfPage = openPage(renderer, position);
            // The cache erases the slot bitmap to transparent before the page is drawn into it.
            page = cache.get(position);
            // Null clip and transform make PdfRenderer scale the whole page to fill the bitmap.
            pdfPage.render(page, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Closed at once because PdfRenderer allows only one open page at a time.
            pdfPage.close();
            photoView = new PhotoViewAttacher(imageView);
            // The stored zoom values are applied with animation on.
            photoView.setScale(zoomState.getScale(), zoomState.getTranslateX(), zoomState.getTranslateY(), true);
            photoView.setOnMatrixChangeListener(this);
            pageViews.put(position, new WeakReference<>(photoView));
            imageView.setImageBitmap(page);
            photoView.setOnPhotoTapListener(new PageTapListener(this));
            photoView.update();
            ((ViewPager) container).addView(view, 0);
        }

        return view;
    }

    @Override
    public void onMatrixChanged(RectF rectF) {
        this.zoomState.getScale();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
    }

    /**
     * Defaults: zoom scale 1, no translation, offscreen limit 1, render scale 2 and a no-op tap
     * listener.
     */
    public static class Builder {
        Context context;
        String path = "";
        float scale = 1f;
        float translateX = 0f;
        float translateY = 0f;
        int offscreenLimit = 1;
        float renderScale = 2f;
        View.OnClickListener tapListener = new NoOpClickListener();
        private ServiceRegistry session;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOffscreenLimit(int offscreenLimit) {
            this.offscreenLimit = offscreenLimit;
            return this;
        }

        public Builder setTapListener(View.OnClickListener tapListener) {
            // A null listener keeps the no-op default.
            if (tapListener != null) {
                this.tapListener = tapListener;
            }
            return this;
        }

        public Builder setSession(ServiceRegistry session) {
            this.session = session;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * The fields below are assigned after the constructor, when BasePdfAdapter has already
         * created the renderer and cache with its own scale and sampleSize.
         */
        public PdfPageAdapter build() {
            PdfPageAdapter adapter = new PdfPageAdapter(this.context, this.path, this.session);
            adapter.zoomState.setScale(scale);
            adapter.zoomState.setTranslateX(translateX);
            adapter.zoomState.setTranslateY(translateY);
            adapter.sampleSize = offscreenLimit;
            adapter.scale = renderScale;
            adapter.tapListener = tapListener;
            return adapter;
        }
    }
}
