/*
 * Posted by AnimationEndListener after its delay; it calls restartAnimation on that listener's
 * activity.
 */
package com.melterio.search;

class DelayedStartRunnable implements Runnable {
	final AnimationEndListener listener;
	DelayedStartRunnable(AnimationEndListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
	    listener.activity.restartAnimation();
	}
}
