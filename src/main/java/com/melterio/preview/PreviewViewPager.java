package com.melterio.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The preview pager. Touches on the pages are also fed to the gesture detector, so a tap on a
 * page that handles touches itself still reaches it.
 */
public class PreviewViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
