package com.melterio.upload.externalUpload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import app.platform.PlainActivity;
import app.transport.CallbackRegistry;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Checks whether an upload path is readable and requests READ_EXTERNAL_STORAGE if not. The host is
 * either an activity or a fragment; the other stays null.
 */
public class StoragePermissionHandler implements CallbackRegistry {
    private PlainActivity activity = null;
    private Fragment fragment = null;

    private final ArrayList<Completion> callbacks = new ArrayList<>();

    public StoragePermissionHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    public StoragePermissionHandler(PlainActivity activity) {
        this.activity = activity;
    }

    private boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    private boolean isContentUri(String uri) {
        return uri.startsWith("content://");
    }

    private boolean hasStoragePermission() {
        Context context = activity;
        // With neither host, it reports no permission.
        if (null == context) {
            if (null == fragment) return false;
            context = fragment.getContext();
        }
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs every listener stored since the last answer, in order, only after a grant.
     */
    public void onPermissionGranted() {
        for (Completion callback : callbacks) callback.onComplete();
        callbacks.clear();
    }

    /**
     * Drops the listeners that waited for a refused request.
     */
    public void onPermissionDenied() {
        callbacks.clear();
    }

    /**
     * Runs the listener now, or after the listeners that wait for an open request.
     */
    public void runAfterWaiting(Completion listener) {
        if (callbacks.isEmpty()) listener.onComplete();
        else callbacks.add(listener);
    }

    @Override
    public void requestPermission(String p, Completion listener) {
        // Any rationale is shown as a message before the system prompt. The listener is stored
        // before requesting, and code 1 must match the activity's result handler. While a request
        // is open, a new listener waits for its answer, as the system takes one at a time.
        callbacks.add(listener);
        if (callbacks.size() > 1) return;
        if (null != activity) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String permissionTitle = activity.getString(R.string.storagePermissionRationale);
                activity.showErrorMessage(permissionTitle);
            }
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    1);
        }
        else if (null != fragment) {
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String permissionTitle = fragment.getString(R.string.storagePermissionRationale);
                ((PlainActivity)fragment.getActivity()).showErrorMessage(permissionTitle);
            }
            fragment.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }
    }

    @Override
    public boolean hasPermission(final String uri) {
        return isContentUri(uri) || isPreMarshmallow() || hasStoragePermission();
    }
}
