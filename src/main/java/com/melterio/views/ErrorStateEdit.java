package com.melterio.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Text field of the input dialogs that can show an error look: while the error state is on, its
 * underline (background) is tinted with the error colour.
 */
public class ErrorStateEdit extends EditText {

    public ErrorStateEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switches the error look on or off.
     */
    public void setErrorState(boolean error) {
        Drawable background = getBackground();
        if (background == null) {
            return;
        }
        background = background.mutate();
        if (error) {
            background.setColorFilter(getResources().getColor(R.color.inputErrorColor), PorterDuff.Mode.SRC_ATOP);
        } else {
            background.clearColorFilter();
        }
        invalidate();
    }
}
