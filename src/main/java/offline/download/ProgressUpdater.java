/*
 * Runs on the UI thread. It turns the byte counts into a bar percentage, for example 300 of 1200
 * gives 25, and writes the formatted detail text through the info provider.
 */
package offline.download;

class ProgressUpdater implements Runnable {
    final ProgressDialog dialog;
    final Long progress;
    final Long total;

    ProgressUpdater(ProgressDialog ref, Long progressUnits, Long totalUnits) {
        dialog = ref;
        progress = progressUnits;
        total = totalUnits;
    }

    @Override
    public void run() {
        int perc = (int)(((float)progress * 100) / ((float)total));
        dialog.progressBar.setProgress(perc);
        dialog.detailText.setText(dialog.infoProvider.formatProgress(progress, total));
    }
}
