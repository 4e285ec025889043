/*
 * Handles the sign-in result that ExternalUploadActivity requests on every resume. When the user
 * is signed in and the intent is a send or send-multiple carrying a stream, it hands the intent to
 * handleIntent and shows the file name. Any other case shows an error and closes the screen.
 */
package com.melterio.upload.externalUpload;

import android.content.Intent;

import app.signin.SignInQuery;
import app.transport.Requester;

import pt.ptempresas.android.dvirtual360.R;

class LoginResultCallback extends Requester.ResponseCallback<SignInQuery.SignInResult> {
    final ExternalUploadActivity activity;

    LoginResultCallback(ExternalUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SignInQuery.SignInResult signInResult) {
        if (signInResult.loggedIn) {
            Intent intent = activity.getIntent();
            String action = intent.getAction();
            if (null == action
                    || !(action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_SEND))
                    || !intent.hasExtra(Intent.EXTRA_STREAM)) {
                String errorMessage = activity.getString(R.string.canNotHandleContent);
                activity.showErrorMessage(errorMessage);
                activity.finish();
                return;
            }
            activity.handleIntent(intent, action);
            // Runs after handleIntent so the name taken from the stream is shown; for several
            // files this is the empty name set in onCreate.
            if (null != activity.uploadName)
                activity.fillFileName(activity.uploadName);
        }
        else {
            activity.showErrorMessage("Please log in first");
            activity.finish();
        }
    }
}
