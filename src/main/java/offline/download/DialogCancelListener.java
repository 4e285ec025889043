/*
 * When the progress dialog is cancelled, asks its tracker, if one is set, to cancel the download
 * of the dialog's file, then dismisses the dialog.
 */
package offline.download;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ProgressDialog dialog;

    DialogCancelListener(ProgressDialog ref) {
        dialog = ref;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.dialog.tracker != null) {
            this.dialog.tracker.cancel(this.dialog.fileHref);
        }
        this.dialog.dismiss();
    }
}
