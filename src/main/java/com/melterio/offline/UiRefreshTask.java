/*
 * Runnable that reloads the presenter's items; it is posted to the UI thread on store state
 * changes.
 */
package com.melterio.offline;

class UiRefreshTask implements Runnable {
	final OfflinePresenter presenter;

	UiRefreshTask(OfflinePresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void run() {
		presenter.reload();
	}
}
