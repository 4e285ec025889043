/*
 * Declares what the transfer view needs from the screen that hosts it: progress, error, status and
 * snackbar display, a slot for the href callback, and starting the destination picker for a result
 * under the host's request code. It also exposes the context, strings, resources, activity and
 * fragment manager used to build dialogs and intents.
 */
package com.melterio.fileBrowser.copymove;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.session.ApiException;

import com.melterio.views.ActionToast;

/**
 * Host screen used by the transfer view to show progress, messages and dialogs.
 */
public interface HostActivity {

    void hideProgress();

    void startActivityForResult(Intent intent, int requestCode);

    void showError(ApiException.ErrorCode result, String msg);

    void setCallback(HrefCallback callback);

    void showSnackbar(ActionToast actionToast);

    void showStatus(String message);

    Context getContext();

    FragmentActivity getFragmentActivity();

    String getString(int labelRes);

    int getRequestCode();

    FragmentManager getSupportFragmentManager();

    Resources getResources2();
}
