/*
 * Confirmation dialog for deleting a shared link: it reuses the base alert layout, then overwrites
 * the title, message and both buttons with fixed string resources, and reads the link from the
 * "link_data" argument.
 */
package com.melterio.views;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.feed.SharedLink;

import com.melterio.publicLink.PublicLinkRequests;

import pt.ptempresas.android.dvirtual360.R;

public class DeleteLinkDialog extends AlertDialogFragment {

    SharedLink link;
    PublicLinkRequests publicLink;

    public void setPublicLink(PublicLinkRequests publicLink) {
        this.publicLink = publicLink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: it inflates contentView, which every lookup below relies on.
        super.onCreateView(inflater, container, savedInstanceState);
        link = (SharedLink) getArguments().getSerializable("link_data");

        String message = String.format(getString(R.string.confirmDeleteLinkMsg));
        TextView title = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView text = (TextView) contentView.findViewById(R.id.alertMessage);

        title.setText(getString(R.string.confirmDeleteLinkTitle));
        // Made visible explicitly instead of relying on the state the base layout left it in.
        title.setVisibility(View.VISIBLE);
        // Html.fromHtml lets the message resource carry markup.
        text.setText(Html.fromHtml(message));

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.confirmDeleteButton));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        // Replaces the listener the base class attached to this button.
        rightButton.setOnClickListener(new ActionClickListener(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new DismissClickListener(this));

        return contentView;
    }
}
