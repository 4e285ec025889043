/*
 * Posted by WelcomeFragment four seconds after its view is created. It opens FileBrowserActivity,
 * forwarding the host intent's data URI when present, then finishes the login activity so it
 * leaves the task.
 */
package com.melterio.MELTERIOMobile;

import android.content.Intent;
import android.net.Uri;

import com.melterio.fileBrowser.FileBrowserActivity;

class WelcomeContinueRunnable implements Runnable {

    final WelcomeFragment fragment;

    WelcomeContinueRunnable(WelcomeFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    public void run() {
        Intent intent = new Intent(fragment.getActivity(), FileBrowserActivity.class);
        if (fragment.getActivity().getIntent().getDataString() != null) {
            intent.setData(Uri.parse(fragment.getActivity().getIntent().getDataString()));
        }
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
