/*
 * Runnable that showCertificateErrorWithActionAndWait posts to the UI thread to show a certificate
 * options dialog with cancel and accept buttons. It returns at once, while the posting thread
 * stays blocked until BaseActivity.onOptionSelected releases it.
 */
package app.platform;

import android.app.DialogFragment;
import android.os.Bundle;

import com.melterio.views.dialogs.OptionsDialogFragment;

import pt.ptempresas.android.dvirtual360.R;

class CertificateErrorActionTask implements Runnable {
    final BaseActivity activity;

    CertificateErrorActionTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Must run on the UI thread, which is why the prompt posts it with runOnUiThread instead
        // of showing the dialog from the waiting thread.
        DialogFragment df = new OptionsDialogFragment();
        Bundle b = new Bundle();
        String title = activity.getString(R.string.certificateErrorTitle);
        String txt = activity.getString(R.string.certificateErrorMessage);
        String cancel = activity.getString(R.string.certificateErrorCancelText);
        String accept = activity.getString(R.string.certificateErrorActionText);
        b.putString("alertTitle", title);
        b.putString("alertMessage", txt);
        b.putString("leftButtonText", cancel);
        // The accept text goes on the right button, which onOptionSelected maps to true.
        b.putString("rightButtonText", accept);
        df.setArguments(b);
        df.show(activity.getFragmentManager(), OptionsDialogFragment.class.getName());
    }
}
