package com.melterio.upload.externalUpload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import app.platform.PlainActivity;
import app.transport.CallbackRegistry;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Checks whether an upload path is readable and requests READ_EXTERNAL_STORAGE if not. The host is
 * either an activity or a fragment; the other stays null.
 */
public class StoragePermissionHandler implements CallbackRegistry {
    private PlainActivity activity = null;
    private Fragment fragment = null;

    private Completion callback;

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
     * Runs the listener stored by the last requestPermission, only after a grant.
     */
    public void onPermissionGranted() {
        callback.onComplete();
    }

    @Override
    public void requestPermission(String p, Completion listener) {
        // Any rationale is shown as a message before the system prompt. The listener is stored
        // before requesting, and code 1 must match the activity's result handler.
        if (null != activity) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String permissionTitle = activity.getString(R.string.storagePermissionRationale);
                activity.showErrorMessage(permissionTitle);
            }
            callback = listener;
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    1);
        }
        else if (null != fragment) {
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String permissionTitle = fragment.getString(R.string.storagePermissionRationale);
                ((PlainActivity)fragment.getActivity()).showErrorMessage(permissionTitle);
            }
            callback = listener;
            fragment.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
        }
    }

    @Override
    public boolean hasPermission(final String uri) {
        return isContentUri(uri) || isPreMarshmallow() || hasStoragePermission();
    }
}
