package com.melterio.views.dialogs;

import android.app.Activity;
import android.view.View;

import com.melterio.views.AlertDialogFragment;

/**
 * A dialog fragment that reports the id of the clicked button to the attached activity
 * and then dismisses itself.
 */
public class OptionsDialogFragment extends AlertDialogFragment {
    OptionListener listener;

    public interface OptionListener {
        /**
         * Called with the id of the clicked view.
         * @param optionId A View object's specified ID.
         */
        void onOptionSelected(int optionId);
    }

    /**
     * Defines a right button clickListener.
     * @return The right button's listener
     */
    @Override
    public View.OnClickListener createRightButtonListener(){
        // The fragment is both the listener owner and the dialog to dismiss.
        return new PositiveClickListener(this, this);
    }

    /**
     * Defines a left button clickListener.
     * @return The left button's listener
     */
    @Override
    public View.OnClickListener createLeftButtonListener(){
        // Acts like the right button; onOptionSelected gets the left button's view id.
        return new NegativeClickListener(this, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OptionListener, or attaching fails with
        // ClassCastException.
        listener = (OptionListener)activity;
    }
}
