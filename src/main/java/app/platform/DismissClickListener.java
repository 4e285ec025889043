/*
 * Click handler that checkNetworkState attaches to the no-internet snackbar's close action; a
 * click dismisses the same snackbar it was built with.
 */
package app.platform;

import android.view.View;

import com.melterio.views.SnackbarHelper;

class DismissClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final SnackbarHelper dialog;

    DismissClickListener(BaseActivity activity, SnackbarHelper dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
