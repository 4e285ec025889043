/*
 * Delayed main-thread task that shows the progress dialog for the file and records it on the
 * tracker. It sets dialogShown so isActive can later tell whether the user closed the dialog. The
 * tracker's activity must still be alive when this runs.
 */
package offline.download;

import java.lang.ref.WeakReference;

class ShowDialogTask implements Runnable {
    final DownloadTracker owner;
    final String fileName;

    ShowDialogTask(DownloadTracker ref, String name) {
        owner = ref;
        fileName = name;
    }

    @Override
    public void run() {
        ProgressDialog dialog = ProgressDialog.newInstance(fileName);
        dialog.show(owner.activityRef.get().getFragmentManager(), ProgressDialog.class.getSimpleName());
        owner.dialogRef = new WeakReference<>(dialog);
        owner.dialogShown = true;
    }
}
