/*
 * Runnable that sets a row's progress bar to a precomputed percentage; ProgressListener posts it
 * so it runs on the UI thread.
 */
package com.melterio.offline;

class ProgressUpdateTask implements Runnable {
	
	final ProgressListener listener;
	final int progress;
	
	ProgressUpdateTask(ProgressListener listener, int progress) {
		this.listener = listener;
		this.progress = progress;
	}
	
	@Override
	public void run() {
		listener.holder.progressBar.setProgress(progress);
	}
}
