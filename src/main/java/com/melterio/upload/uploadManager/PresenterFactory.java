/*
 * Creates the uploads presenter from the context given at construction plus the view reference and
 * service registry; the activity builds a new one with its application context on every resume.
 */
package com.melterio.upload.uploadManager;

import android.content.Context;

import app.session.ServiceRegistry;

import java.lang.ref.WeakReference;

public class PresenterFactory {

    private final Context context;

    public PresenterFactory(Context context) {
        this.context = context;
    }


    public UploadsPresenter create(WeakReference<UploadsView> view, ServiceRegistry registry) {
        return new UploadPresenter(context, view, registry);
    }
}
