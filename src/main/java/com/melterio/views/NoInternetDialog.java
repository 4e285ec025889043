/*
 * Alert shown when there is no connection, offering to open the offline files screen. It fills the
 * title and message from string resources. The right button goes to OfflineFilesClickListener,
 * which starts AvailableOfflineActivity, and the left button goes to OfflineCancelClickListener,
 * which only dismisses. Unlike the delete and rename confirmations, the message is set as plain
 * text, not parsed as HTML.
 */
package com.melterio.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class NoInternetDialog extends AlertDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String alertMessage = getString(R.string.no_internet_connection_message);
        String alertTitle = getString(R.string.no_internet_connection_title);

        TextView title = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView message = (TextView) contentView.findViewById(R.id.alertMessage);

        title.setText(alertTitle);
        title.setVisibility(View.VISIBLE);

        message.setText(alertMessage);

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.offline_files));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new OfflineFilesClickListener(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new OfflineCancelClickListener(this));

        return contentView;
    }
}
