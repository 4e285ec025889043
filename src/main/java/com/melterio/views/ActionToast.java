/*
 * Builds a custom toast from the activity's toast layout. It shows a message and, optionally, a
 * button with its own click listener, and places the toast below the activity's toolbar. Both
 * constructors set the duration first and then call populate, which inflates the layout, fills the
 * message and button, and sets the view and top gravity. The context must be an Activity, because
 * populate casts it to one.
 */
package com.melterio.views;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Toast notifications used to display action description and the action's triggering button.
 */
public class ActionToast extends Toast {

    /**
     * Message-only toast: the button is hidden, so the empty text and null listener passed to
     * populate are never used.
     */
    public ActionToast(Context context, String message, int duration) {
        super(context);
        setDuration(duration);
        populate(context, message, false, "", null);
    }

    public ActionToast(Context context, String message, int duration, String buttonText,
                       View.OnClickListener btnOnClickListener, boolean buttonVisible) {
        super(context);
        setDuration(duration);
        populate(context, message, buttonVisible, buttonText, btnOnClickListener);
    }

    /**
     * Initializes the view elements of the toast layout, calculates and sets the position of the
     * toast.
     */
    public void populate(Context context, String message, boolean buttonVisible, String buttonText,
                         View.OnClickListener btnOnClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Throws ClassCastException if the context is an application or service context rather
        // than an Activity.
        Activity activity = ((Activity) context);

        // If the activity holds no view with this id, the root is null and the inflated layout
        // comes back unattached.
        View layout = inflater.inflate(R.layout.file_browser_toast, (ViewGroup) activity.
                findViewById(R.id.fileBrowserToast));

        TextView stateTextView = (TextView) layout.findViewById(R.id.fileBrowserToastMessage);
        TextView buttonTextView = (TextView) layout.findViewById(R.id.fileBrowserToastButton);

        stateTextView.setText(message);

        if (buttonVisible) {
            buttonTextView.setText(buttonText);
            buttonTextView.setVisibility(View.VISIBLE);
            buttonTextView.setOnClickListener(btnOnClickListener);

            // Only the visible-button case changes the message's gravity; otherwise the layout's
            // own setting is kept.
            stateTextView.setGravity(Gravity.START);
        } else {
            buttonTextView.setVisibility(View.GONE);
        }

        // Set the relative position to the toolbar
        int yOffset = (int) DimensionUtils.dpToPx(80, context);

        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.fileBrowserToolbar);
        if (null != toolbar) {
            // The cast requires the toolbar's parent to give it AppBarLayout params; otherwise it
            // throws ClassCastException.
            final LinearLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            int margins = params.bottomMargin + params.topMargin;
            int toolbarHeight = toolbar.getMeasuredHeight() + margins;
            // For example, a measured height of 168px, zero margins and dpToPx(20) giving 60px
            // yield a 228px offset. An unmeasured toolbar reports 0.
            yOffset = toolbarHeight + (int) DimensionUtils.dpToPx(20, context);
        }
        setView(layout);
        setGravity(Gravity.TOP, 0, yOffset);
    }
}
