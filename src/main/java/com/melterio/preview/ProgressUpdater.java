/*
 * Runnable that records a progress value on the image fragment and shows it on the fragment's
 * progress bar.
 */
package com.melterio.preview;

class ProgressUpdater implements Runnable {
        final ImagePreviewFragment owner;
        final int progress;

        ProgressUpdater(ImagePreviewFragment imagePreviewFragment, int progress) {
            this.owner = imagePreviewFragment;
            this.progress = progress;
        }

        @Override
        public void run() {
            this.owner.progress = this.progress;
            this.owner.progressBar.setProgress(this.owner.progress);
        }
    }
