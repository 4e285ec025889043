package com.melterio.views.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melterio.views.AlertDialogFragment;

/**
 * A dialog fragment that reports button clicks to the attached activity through
 * {@link CreateIntentListener}.
 */
public class CreateDialogFragment extends AlertDialogFragment {
    /**
     * Set in onAttach; null until the fragment is attached.
     */
    CreateIntentListener listener;

    public interface CreateIntentListener {
        public void onIntentSelected(Intent intent);
    }

    /**
     * Creates a listener for the dialog's "right" button
     * @return The right button's listener
     */
    @Override
    public View.OnClickListener createRightButtonListener(){
        return new ForwardClickListener(this);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host activity must implement CreateIntentListener, or attaching fails with
        // ClassCastException.
        listener = (CreateIntentListener)activity;
    }
}
