/*
 * A gesture listener that turns a single tap-up into an OnTapListener.onTap() call. Every other
 * gesture is ignored and reported as not handled.
 */
package com.melterio.preview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapGestureListener implements GestureDetector.OnGestureListener {
	
	private OnTapListener listener;
	
	public TapGestureListener(OnTapListener l) {
		listener = l;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		listener.onTap();
		// The tap is still reported as not consumed after the listener has run.
		return false;
	}
	
	public interface OnTapListener {
		void onTap();
	}

}
