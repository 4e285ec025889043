/*
 * Asks whether to leave without saving and, on confirmation, calls onSave on the collaboration
 * presenter. createArguments builds the Bundle to pass to setArguments. onAttach fetches the
 * presenter from the host activity. onCreateView runs the base setup, then rewrites the title,
 * message and both buttons, wiring ExitConfirmListener and ExitCancelListener, which read this
 * dialog's collaboration field.
 */
package com.melterio.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.collaboration.CollaborationListener;

import pt.ptempresas.android.dvirtual360.R;

public class ExitWithoutSaveDialog extends AlertDialogFragment {

    CollaborationListener collaboration;

    public ExitWithoutSaveDialog() {
    }

    /**
     * Forces the header layout through "layoutId" so the base class does not choose one from the
     * title.
     */
    public static Bundle createArguments(Context context) {
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.alert_dialog_with_header);
        args.putString("alertTitle", context.getString(R.string.areYouSure));
        args.putString("leftButtonText", context.getString(R.string.alertDialogCancel));
        args.putString("rightButtonText", context.getString(R.string.yes));
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CollaborationActivity; any other activity makes this cast throw
        // ClassCastException.
        collaboration = ((CollaborationActivity) activity).getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        String title = getArguments().getString("alertTitle");
        // String.format with no arguments still parses the text, so a lone % in this resource
        // would throw.
        String message = String.format(getString(R.string.confirmExitWithoutSaveMsg));
        TextView titleView = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView text = (TextView) contentView.findViewById(R.id.alertMessage);

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        text.setText(message);

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.yes));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ExitConfirmListener(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new ExitCancelListener(this));

        return contentView;
    }
}
