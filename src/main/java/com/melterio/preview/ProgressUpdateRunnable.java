/*
 * Copies a progress value into a PreviewFragment's progress field and sets that fragment's
 * progress bar to it, so field and bar match.
 */
package com.melterio.preview;

class ProgressUpdateRunnable implements Runnable {

    final com.melterio.preview.PreviewFragment owner;
    final int value;

    ProgressUpdateRunnable(com.melterio.preview.PreviewFragment owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        this.owner.progress = value;
        this.owner.progressBar.setProgress(this.owner.progress);
    }
}
