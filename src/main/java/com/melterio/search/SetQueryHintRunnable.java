/*
 * Copies the activity's queryHint into the search view, reading the field when the task runs, not
 * when it is built.
 */
package com.melterio.search;

class SetQueryHintRunnable implements Runnable {
	final SearchActivity activity;
	SetQueryHintRunnable(SearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
	    activity.searchView.setQueryHint(activity.queryHint);
    }
}
