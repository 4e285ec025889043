/*
 * When built with restart set, posts a DelayedStartRunnable to the activity's handler one second
 * after the animation ends, so the animation plays again after a pause.
 */
package com.melterio.search;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final SearchActivity activity;
	final boolean restart;
	AnimationEndListener(SearchActivity activity, boolean restart) {
		this.activity = activity;
		this.restart = restart;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
	    if (restart) {
            activity.handler.postDelayed(new DelayedStartRunnable(this), 1000L);
	    }
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
