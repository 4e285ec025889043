/*
 * ViewPager that shows a PDF one page per item through a PdfPageAdapter. load builds the adapter
 * from a file path and session and passes it the current tap listener and offscreen page limit.
 * setTapListener therefore has to be called before load to reach the pages. destroyAdapter
 * releases the adapter's cached bitmaps and renderer, and touch interception turns an
 * IllegalArgumentException from the base class into "not intercepted".
 */
package com.melterio.preview.pdfviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.session.ServiceRegistry;

import com.melterio.preview.pdfviewpager.adapter.PdfPageAdapter;

public class PDFViewPager extends ViewPager {

    protected Context context;
    private View.OnClickListener tapListener;

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public PDFViewPager(Context context, String pdfPassword) {
        super(context);
        this.context = context;
    }

    protected void setupAdapter(Context context, String filePath, ServiceRegistry session) {
        PdfPageAdapter.Builder builder = new PdfPageAdapter.Builder(context);
        builder.setPath(filePath);
        builder.setSession(session);
        builder.setTapListener(tapListener);
        // build() stores this limit as the adapter's sampleSize.
        builder.setOffscreenLimit(getOffscreenPageLimit());
        setAdapter(builder.build());
    }

    protected void initAttributes(AttributeSet attrs) {
        
    }

    public void load(String filePath, ServiceRegistry session) {
        setupAdapter(context, filePath, session);
    }

    /**
     * Does nothing when no adapter has been set, as before the first load.
     */
    public void destroyAdapter() {
        PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the base implementation is printed and the event is
        // reported as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void setTapListener(View.OnClickListener listener) {
        tapListener = listener;
    }
}
