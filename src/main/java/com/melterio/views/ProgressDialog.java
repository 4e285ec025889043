/*
 * Non-cancellable dialog that shows a message, read from the PROGRESS_DIALOG_TITLE argument, over
 * the background-task progress layout.
 */
package com.melterio.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class ProgressDialog extends DialogFragment {

    protected View progressView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before content is set, which is why it is done here in
        // onCreateDialog rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutID = R.layout.background_task_progress_dialog;

        progressView = inflater.inflate(layoutID, null);
        // Back presses and outside touches no longer close it, so the owner has to dismiss it in
        // code.
        setCancelable(false);
        String msg = getArguments().getString("PROGRESS_DIALOG_TITLE");
        ((TextView) progressView.findViewById(R.id.backgroundTaskProgressMessage)).setText(msg);

        return progressView;
    }
}
