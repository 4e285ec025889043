package com.melterio.preview.pdfviewpager.listener;

import android.view.View;

/**
 * Default page tap listener: a tap does nothing.
 */
public class NoOpClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
