/*
 * Shows a dialog with an optional title, a message and one or two buttons, all read from the
 * fragment's argument Bundle under the keys that newInstance and putArguments write. onCreateView
 * picks a layout, inflates it into contentView, fills the texts and attaches the button listeners.
 * Subclasses call super.onCreateView first and then edit contentView. They change what a button
 * does by overriding createRightButtonListener or createLeftButtonListener. The default listeners
 * just dismiss the dialog.
 */
package com.melterio.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class AlertDialogFragment extends DialogFragment {

    private String title;
    private String message;
    protected String rightButtonText;

    /**
     * Root of the inflated layout; null until onCreateView runs, so subclasses must call
     * super.onCreateView before reading it.
     */
    protected View contentView;

    public static AlertDialogFragment newInstance(String title, String message, String rightButtonText, String leftButtonText) {
        AlertDialogFragment dialog = new AlertDialogFragment();

        putArguments(title, message, rightButtonText, leftButtonText, dialog);

        return dialog;
    }

    public static void putArguments(String title, String message, String rightButtonText, String leftButtonText, AlertDialogFragment dialog) {

        Bundle args = new Bundle();
        args.putString("alertTitle", title);
        args.putString("alertMessage", message);
        args.putString("rightButtonText", rightButtonText);
        args.putString("leftButtonText", leftButtonText);

        dialog.setArguments(args);
    }


    public View.OnClickListener createRightButtonListener() {
        return new DismissRightListener(this, this);
    }

    public View.OnClickListener createLeftButtonListener() {
        return new DismissLeftListener(this, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        title = getArguments().getString("alertTitle", null);

        // -1 means no layout was given, and then a non-null title picks the header layout; for
        // example a title with no layoutId gives alert_dialog_with_header.
        int layoutId = getArguments().getInt("layoutId", -1);
        if (-1 == layoutId)
            if (title != null)
                layoutId = R.layout.alert_dialog_with_header;
            else
                layoutId = R.layout.alert_dialog_no_header;

        contentView = inflater.inflate(layoutId, container);

        message = getArguments().getString("alertMessage");
        rightButtonText = getArguments().getString("rightButtonText");
        String leftButtonText = getArguments().getString("leftButtonText", null);

        // Hides the window's own title bar so only the layout's header shows; requestFeature has
        // to run before the dialog's content is set, which DialogFragment does after onCreateView
        // returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (title != null){
            ((TextView) contentView.findViewById(R.id.alertTitle)).setText(title);
        }
        TextView text = (TextView) contentView.findViewById(R.id.alertMessage);
        if (text != null){
            text.setText(message);
        }



        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);

        ((Button) contentView.findViewById(R.id.alertRightButton)).setText(rightButtonText);

        // Without a left label the left button is set to GONE rather than invisible, so it takes
        // no space in the layout.
        if (leftButtonText != null) {
            ((Button) contentView.findViewById(R.id.alertLeftButton)).setText(leftButtonText);
        } else {
            ((View) contentView.findViewById(R.id.alertLeftButton)).setVisibility(contentView.GONE);
        }

        // Listeners come from the factory methods so that subclass overrides take effect here; the
        // left one is attached even when that button is gone.
        rightButton.setOnClickListener(createRightButtonListener());
        leftButton.setOnClickListener(createLeftButtonListener());

        return contentView;
    }



}
