/*
 * Input dialog that collects masked text and hands it, together with the "href" argument, to a
 * PathCallback. The right button uses InputConfirmClickListener, which gets this dialog both as
 * the data source and as the fragment to dismiss.
 */
package com.melterio.views;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melterio.fileBrowser.BrowserController.PathCallback;

public class TextInputDialog extends InputDialog {
    String href;
    PathCallback listener;

    @Override
    public View.OnClickListener createRightButtonListener() {
        return new InputConfirmClickListener(this, this);
    }

    public void setListener(PathCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        href = getArguments().getString("href");
        // The text class combined with the password variation hides the typed characters.
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        return contentView;

    }
}
