/*
 * Asks for a user's password and, on submit, stores it in the given credentials and tells the file
 * browser to load the directory with them. setFileBrowserAndCredentials must be called before the
 * submit button is pressed, because submitPassword uses both fields.
 */
package com.melterio.views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.transfer.TransferOp.TransferParams;

import com.melterio.fileBrowser.BrowserController;

import pt.ptempresas.android.dvirtual360.R;

public class PasswordDialog extends InputDialog {

    private String userName;
    private BrowserController fileBrowser;
    private TransferParams credentials;

    /**
     * Dismisses first, then copies the typed text into credentials.region before loadDirectory is
     * called with those credentials.
     */
    void submitPassword(final DialogFragment dialog) {
        dialog.dismiss();
        String password = getInputField().getText().toString();
        credentials.region = password;

        fileBrowser.loadDirectory(credentials, false, false);
    }

    @Override
    public View.OnClickListener createRightButtonListener() {

        return new PasswordSubmitListener(this);
    }

    public void setFileBrowserAndCredentials(BrowserController fileBrowser, TransferParams credentials) {

        this.fileBrowser = fileBrowser;
        this.credentials = credentials;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A missing "user_name" yields null, which String.format below renders as the text "null".
        userName = getArguments().getString("user_name", null);
        TextView title1 = (TextView) contentView.findViewById(R.id.userPasswordText1);
        TextView title2 = (TextView) contentView.findViewById(R.id.userPasswordText2);

        String msg = (String)(this.getActivity().getResources().getText(R.string.userPasswordMessage));
        String msg2 = (String)(this.getActivity().getResources().getText(R.string.userPasswordMessage2));

        // Both messages are format strings that receive the user name.
        title1.setText(String.format(msg, userName));
        title2.setText(String.format(msg2, userName));

        return contentView;
    }

}
