/*
 * Builds a Snackbar for an activity and shows it with the app's colours. The constructor attaches
 * it to the FileBrowserCoordinator view when the activity has one, else to the content view.
 * setAction may then add a button, and showStyled applies the styling and displays it.
 */
package com.melterio.views;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class SnackbarHelper {

    private android.app.Activity activity;
    private Snackbar snackbar;

    public SnackbarHelper(android.app.Activity activity, String message, int length) {
        this.activity = activity;
        View parentLayout = this.activity.findViewById(R.id.FileBrowserCoordinator);
        // Activities without the file browser layout fall back to the standard content view.
        if (parentLayout == null){
            parentLayout = this.activity.findViewById(android.R.id.content);
        }

        snackbar = Snackbar.make(parentLayout, message, length);
    }

    public void dismiss(){
        snackbar.dismiss();
    }

    public void setAction(String buttonText, View.OnClickListener listener){
        if (snackbar != null) {
            snackbar.setAction(buttonText, listener);
        }else {
            throw new ExceptionInInitializerError();
        }
    }

    public void showStyled(){

        snackbar.setActionTextColor(this.activity.getResources().getColor(R.color.mainColor));

        // Changing message text color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(this.activity.getResources().getColor(R.color.navigationBackgroundColor));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Text size is given in scaled pixels, so it follows the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Padding values are raw pixels, not density-independent units.
        sbView.setPadding(25, 20, 24, 20);
        snackbar.show();
    }

}
