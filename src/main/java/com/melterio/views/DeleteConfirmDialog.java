/*
 * Confirmation dialog for deleting all files, built on AlertDialogFragment's layout. It fills the
 * title and message, labels the right button as remove and wires it to ConfirmDeleteClickListener,
 * and wires the left button to a plain dismiss. The DeleteActions target comes from setTarget and
 * is used only by the confirm button.
 */
package com.melterio.views;

import android.widget.Button;
import android.widget.TextView;

import com.melterio.fileBrowser.delete.DeleteActions;

import pt.ptempresas.android.dvirtual360.R;

public class DeleteConfirmDialog
        extends AlertDialogFragment {
    DeleteActions target;

    public void setTarget(DeleteActions target_) {
        this.target = target_;
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        // contentView is read right after this call, so the base call has to come first.
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        final TextView titleView = (TextView) this.contentView.findViewById(R.id.alertTitle);
        final TextView messageView = (TextView) this.contentView.findViewById(R.id.alertMessage);

        titleView.setText(this.getString(R.string.areYouSure));
        titleView.setVisibility(android.view.View.VISIBLE);

        messageView.setText(this.getString(R.string.deleteAllFilesMessage));

        final Button confirmButton = (Button) this.contentView.findViewById(R.id.alertRightButton);
        confirmButton.setText(this.getString(R.string.remove));
        confirmButton.setEnabled(true);
        confirmButton.setVisibility(android.view.View.VISIBLE);
        confirmButton.setOnClickListener(new ConfirmDeleteClickListener(this));

        final Button cancelButton = (Button) this.contentView.findViewById(R.id.alertLeftButton);
        cancelButton.setText(this.getString(R.string.alertDialogCancel));
        cancelButton.setVisibility(android.view.View.VISIBLE);
        cancelButton.setOnClickListener(new CancelDialogClickListener(this));

        return this.contentView;
    }
}
